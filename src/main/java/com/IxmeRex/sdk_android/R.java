package com.IxmeRex.sdk_android;

public final class R {
  private R() {}

  public static final class color {
    public static int TestText = 0x7f050000;
    public static int black = 0x7f050022;
    public static int black_overlay = 0x7f050023;
    public static int button_orange_end = 0x7f050030;
    public static int button_orange_start = 0x7f050031;
    public static int dialog_background = 0x7f050078;
    public static int facebook = 0x7f05007f;
    public static int googleText = 0x7f050082;
    public static int gradient_center = 0x7f050083;
    public static int gradient_end = 0x7f050084;
    public static int gradient_start = 0x7f050085;
    public static int navi_blue = 0x7f0502f7;
    public static int orange_carrot = 0x7f0502fb;
    public static int stroke_color = 0x7f05030b;
    public static int transparent = 0x7f050314;
    public static int white = 0x7f050315;
    public static int white_light = 0x7f050316;
    public static int yellow = 0x7f050317;
    private color() {}
  }

  public static final class dimen {
    public static int dialog_body_padding_top = 0x7f0600a4;
    public static int dialog_container_padding = 0x7f0600a5;
    public static int dialog_height = 0x7f0600a6;
    public static int dialog_icon_padding_8 = 0x7f0600a7;
    public static int dialog_icon_size = 0x7f0600a8;
    public static int dialog_text_title = 0x7f0600a9;
    public static int dialog_width = 0x7f0600aa;
    public static int edittext_font_size = 0x7f0600ad;
    public static int item_button_height = 0x7f0600b8;
    public static int item_button_padding = 0x7f0600b9;
    public static int item_button_padding_fix = 0x7f0600ba;
    public static int item_edittext_height = 0x7f0600bb;
    public static int item_edittext_padding_lr = 0x7f0600bc;
    public static int item_textview_height = 0x7f0600bd;
    private dimen() {}
  }

  public static final class drawable {
    public static int bg_avt = 0x7f070079;
    public static int bg_btn_confirm_orange = 0x7f07007a;
    public static int bg_loading = 0x7f07007b;
    public static int bg_popup = 0x7f07007c;
    public static int bg_popup_2 = 0x7f07007d;
    public static int bg_toast = 0x7f07007e;
    public static int bg_topup_header = 0x7f07007f;
    public static int bg_topup_manage_btn = 0x7f070080;
    public static int bg_topup_package = 0x7f070081;
    public static int btn_login_facebook = 0x7f070087;
    public static int btn_login_google = 0x7f070088;
    public static int btn_login_guest = 0x7f070089;
    public static int btn_next_game = 0x7f07008a;
    public static int edittext_selector = 0x7f0700bf;
    public static int effect_ripple = 0x7f0700c0;
    public static int empty_tall_divider = 0x7f0700c1;
    public static int facebook_logo_new = 0x7f0700c2;
    public static int ic_arrow_drop_down = 0x7f0700c6;
    public static int ic_baseline_arrow_back_24 = 0x7f0700c7;
    public static int ic_baseline_arrow_forward_24 = 0x7f0700c8;
    public static int ic_baseline_aspect_ratio_24 = 0x7f0700c9;
    public static int ic_baseline_close_24 = 0x7f0700ca;
    public static int ic_baseline_language_24 = 0x7f0700cb;
    public static int ic_baseline_open_in_new_24 = 0x7f0700cc;
    public static int ic_baseline_refresh_24 = 0x7f0700cd;
    public static int ic_baseline_search_24 = 0x7f0700ce;
    public static int ic_card_id = 0x7f0700cf;
    public static int ic_email = 0x7f0700d2;
    public static int ic_email_selected = 0x7f0700d3;
    public static int ic_email_selector = 0x7f0700d4;
    public static int ic_facebook = 0x7f0700d5;
    public static int ic_google = 0x7f0700d6;
    public static int ic_guest = 0x7f0700d7;
    public static int ic_img_back = 0x7f0700d8;
    public static int ic_img_en = 0x7f0700d9;
    public static int ic_img_exit = 0x7f0700da;
    public static int ic_img_vn = 0x7f0700db;
    public static int ic_launcher_background = 0x7f0700dd;
    public static int ic_next_game = 0x7f0700e5;
    public static int ic_password = 0x7f0700e6;
    public static int ic_password_selected = 0x7f0700e7;
    public static int ic_password_selector = 0x7f0700e8;
    public static int ic_topup_package = 0x7f0700ea;
    public static int ic_topup_pkg_100 = 0x7f0700eb;
    public static int ic_topup_pkg_2 = 0x7f0700ec;
    public static int ic_topup_pkg_20 = 0x7f0700ed;
    public static int ic_topup_pkg_200 = 0x7f0700ee;
    public static int ic_topup_pkg_5 = 0x7f0700ef;
    public static int ic_topup_pkg_50 = 0x7f0700f0;
    public static int ic_user = 0x7f0700f1;
    public static int ic_user_selected = 0x7f0700f2;
    public static int ic_user_selector = 0x7f0700f3;
    public static int ixmerex = 0x7f070145;
    public static int textview_underline = 0x7f070148;
    private drawable() {}
  }

  public static final class font {
    public static int sf_pro_text_bold = 0x7f080000;
    public static int sf_pro_text_regular = 0x7f080001;
    public static int sf_pro_text_regular_italic = 0x7f080002;
    private font() {}
  }

  public static final class id {
    public static int MainRoot = 0x7f090006;
    public static int OkamiMain = 0x7f090008;
    public static int account_link_text = 0x7f090032;
    public static int agree_btn = 0x7f09004a;
    public static int alert_title = 0x7f09004c;
    public static int back_image_btn = 0x7f09005a;
    public static int change_language_layout = 0x7f09007b;
    public static int change_password_btn = 0x7f09007c;
    public static int change_password_text = 0x7f09007d;
    public static int close_image_btn = 0x7f090086;
    public static int close_webview_btn = 0x7f090087;
    public static int com_gamota_floating = 0x7f090094;
    public static int com_gamota_floating_button = 0x7f090095;
    public static int com_gamota_unread_badge = 0x7f090096;
    public static int confirm_cancel_btn = 0x7f090099;
    public static int confirm_coin_balance = 0x7f09009a;
    public static int confirm_ok_btn = 0x7f09009b;
    public static int confirm_password_input = 0x7f09009c;
    public static int confirm_uid = 0x7f09009d;
    public static int confirm_username = 0x7f09009e;
    public static int delete_account_text = 0x7f0900b1;
    public static int dialog_title = 0x7f0900b9;
    public static int email_input = 0x7f0900ce;
    public static int email_link_text = 0x7f0900cf;
    public static int email_text = 0x7f0900d0;
    public static int facebook_login_btn = 0x7f0900da;
    public static int forgot_password_text = 0x7f0900e9;
    public static int google_login_btn = 0x7f0900f0;
    public static int guest_login_btn = 0x7f0900f5;
    public static int input_mail = 0x7f090108;
    public static int language_list = 0x7f090110;
    public static int language_name = 0x7f090111;
    public static int language_text = 0x7f090112;
    public static int link_account_btn = 0x7f09011c;
    public static int loadingView = 0x7f09011f;
    public static int loading_process = 0x7f090120;
    public static int loading_process_text = 0x7f090121;
    public static int login_btn = 0x7f090122;
    public static int old_password_input = 0x7f090174;
    public static int package_coins = 0x7f090179;
    public static int package_image = 0x7f09017a;
    public static int package_price = 0x7f09017b;
    public static int password_input = 0x7f090183;
    public static int pkg_0 = 0x7f09018a;
    public static int pkg_1 = 0x7f09018b;
    public static int pkg_2 = 0x7f09018c;
    public static int pkg_3 = 0x7f09018d;
    public static int pkg_4 = 0x7f09018e;
    public static int pkg_5 = 0x7f09018f;
    public static int quicklogin_webview = 0x7f090197;
    public static int register_btn = 0x7f09019b;
    public static int register_text = 0x7f09019c;
    public static int sign_in_title = 0x7f0901ce;
    public static int sign_in_title2 = 0x7f0901cf;
    public static int sign_out_btn = 0x7f0901d0;
    public static int toast_message = 0x7f090211;
    public static int topup_close_btn = 0x7f090215;
    public static int topup_coin_balance = 0x7f090216;
    public static int topup_manage_account_btn = 0x7f090217;
    public static int topup_uid = 0x7f090218;
    public static int topup_username = 0x7f090219;
    public static int user_id_text = 0x7f09022a;
    public static int username_input = 0x7f09022b;
    public static int username_text = 0x7f09022c;
    public static int verify_code_input = 0x7f09022d;
    public static int webview = 0x7f090235;
    private id() {}
  }

  public static final class layout {
    public static int activity_account_information = 0x7f0c001c;
    public static int activity_change_password = 0x7f0c001d;
    public static int activity_change_password_special = 0x7f0c001e;
    public static int activity_email_activation = 0x7f0c001f;
    public static int activity_enter_confirmation_code = 0x7f0c0020;
    public static int activity_forgot_password = 0x7f0c0021;
    public static int activity_login = 0x7f0c0022;
    public static int activity_login_nextid = 0x7f0c0023;
    public static int activity_nextid_link_account = 0x7f0c0024;
    public static int activity_register = 0x7f0c0025;
    public static int dialog_language_selection = 0x7f0c0041;
    public static int dialog_purchase_confirm = 0x7f0c0042;
    public static int dialog_quicklogin_webview = 0x7f0c0043;
    public static int dialog_topup = 0x7f0c0044;
    public static int floating_browser = 0x7f0c0045;
    public static int item_language = 0x7f0c0047;
    public static int item_topup_package = 0x7f0c0048;
    public static int layout_custom_alert = 0x7f0c0049;
    public static int layout_custom_toast = 0x7f0c004a;
    public static int layout_navigation_bar_title = 0x7f0c004b;
    public static int loading_layout = 0x7f0c004c;
    public static int test_webview = 0x7f0c009b;
    private layout() {}
  }

  public static final class string {
    public static int ACCOUNT_INFO = 0x7f110000;
    public static int ACCOUNT_INFO_change_password = 0x7f110001;
    public static int ACCOUNT_INFO_delete_account = 0x7f110002;
    public static int ACCOUNT_INFO_delete_account_message = 0x7f110003;
    public static int APP_ask_link_nextId_content = 0x7f110004;
    public static int APP_ask_link_nextId_title = 0x7f110005;
    public static int APP_default_web_client_id = 0x7f110006;
    public static int APP_facebook_client_token = 0x7f110007;
    public static int APP_facebook_id = 0x7f110008;
    public static int APP_fb_login_protocol_scheme = 0x7f110009;
    public static int APP_name = 0x7f11000a;
    public static int APP_pwd_key = 0x7f11000b;
    public static int APP_tiktok_id = 0x7f11000c;
    public static int APP_welcome_user_messages = 0x7f11000d;
    public static int BACK = 0x7f11000e;
    public static int CANCEL = 0x7f11000f;
    public static int CHANGE_PASSWORD = 0x7f110010;
    public static int CLOSE = 0x7f110011;
    public static int CONFIRM = 0x7f110012;
    public static int CONNECT = 0x7f110013;
    public static int Connect = 0x7f110014;
    public static int DELETE = 0x7f110015;
    public static int EMAIL_VERIFICATION = 0x7f110016;
    public static int FORGOT_PASSWORD = 0x7f110017;
    public static int FORGOT_PASSWORD_enter_email_connected_account = 0x7f110018;
    public static int HINT_app_logo = 0x7f11001e;
    public static int INPUT_confirm_new_password = 0x7f11001f;
    public static int INPUT_confirm_password = 0x7f110020;
    public static int INPUT_current_password = 0x7f110021;
    public static int INPUT_email = 0x7f110022;
    public static int INPUT_new_password = 0x7f110023;
    public static int INPUT_password = 0x7f110024;
    public static int INPUT_username = 0x7f110025;
    public static int INPUT_verification_code = 0x7f110026;
    public static int LANGUAGE_FLAG_CODE = 0x7f110027;
    public static int LANG_CHINESE = 0x7f110028;
    public static int LANG_ENGLISH = 0x7f110029;
    public static int LANG_INDONESIAN = 0x7f11002a;
    public static int LANG_KOREAN = 0x7f11002b;
    public static int LANG_PORTUGUESE_BR = 0x7f11002c;
    public static int LANG_SPANISH = 0x7f11002d;
    public static int LANG_THAI = 0x7f11002e;
    public static int LANG_VIETNAMESE = 0x7f11002f;
    public static int LINK_ACCOUNT = 0x7f110030;
    public static int LOADING_text = 0x7f110031;
    public static int OTHER_LOGIN = 0x7f110035;
    public static int PAYMENT_FAIL_MESSAGE = 0x7f110036;
    public static int PAYMENT_FAIL_TITLE = 0x7f110037;
    public static int PAYMENT_OUT_OF_BALANCE_MESSAGE = 0x7f110038;
    public static int PAYMENT_OUT_OF_BALANCE_TITLE = 0x7f110039;
    public static int PAYMENT_SUCCESS_MESSAGE = 0x7f11003a;
    public static int PAYMENT_SUCCESS_TITLE = 0x7f11003b;
    public static int PAYMENT_TOPUP_NOW = 0x7f11003c;
    public static int PURCHASE_CONFIRM_MESSAGE = 0x7f110043;
    public static int PURCHASE_CONFIRM_TITLE = 0x7f110044;
    public static int PURCHASE_YOUR_BALANCE = 0x7f110045;
    public static int SELECT_LANGUAGE = 0x7f110046;
    public static int SIGN_IN = 0x7f110047;
    public static int SIGN_IN_connect_success = 0x7f110048;
    public static int SIGN_IN_facebook = 0x7f110049;
    public static int SIGN_IN_forgot_password = 0x7f11004a;
    public static int SIGN_IN_google = 0x7f11004b;
    public static int SIGN_IN_login_success = 0x7f11004c;
    public static int SIGN_IN_next_id = 0x7f11004d;
    public static int SIGN_IN_play_now = 0x7f11004e;
    public static int SIGN_IN_sign_up = 0x7f11004f;
    public static int SIGN_OUT = 0x7f110050;
    public static int SIGN_UP = 0x7f110051;
    public static int SIGN_UP_policy = 0x7f110052;
    public static int TOPUP_COIN_AMOUNT = 0x7f110053;
    public static int TOPUP_MANAGE_ACCOUNT = 0x7f110054;
    public static int TOPUP_SELECT_PACKAGE = 0x7f110055;
    public static int TOPUP_TITLE = 0x7f110056;
    public static int VALIDATE_email_invalid = 0x7f110057;
    public static int VALIDATE_password_invalid = 0x7f110058;
    public static int VALIDATE_password_must_8_16_characters = 0x7f110059;
    public static int VALIDATE_password_not_match = 0x7f11005a;
    public static int VALIDATE_username_non_special_characters = 0x7f11005b;
    public static int VERIFICATION_CODE = 0x7f11005c;
    public static int VERIFICATION_CODE_enter_verification_code = 0x7f11005d;
    public static int VERIFY_ACCOUNT_BUTTON = 0x7f11005e;
    public static int VERIFY_ACCOUNT_MESSAGE = 0x7f11005f;
    public static int VERIFY_ACCOUNT_TITLE = 0x7f110060;
    public static int doi_tk = 0x7f1100b9;
    public static int APP_api_base_url = 0x7f1100ba;
    public static int gcm_defaultSenderId = 0x7f1100bb;
    public static int google_api_key = 0x7f1100bc;
    public static int google_app_id = 0x7f1100bd;
    public static int project_id = 0x7f1100be;
    private string() {}
  }

  public static final class style {
    public static int ActionButtonStyle = 0x7f120000;
    public static int AppTheme = 0x7f12000a;
    public static int MyAlertDialog = 0x7f120150;
    public static int MyAlertDialogTheme = 0x7f120151;
    public static int ToolBarTheme = 0x7f1202ff;
    public static int full_screen_dialog = 0x7f120480;
    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f140003;
    private xml() {}
  }
}
