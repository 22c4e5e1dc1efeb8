package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.GetCoinAPI;
import com.IxmeRex.sdk_android.apis.QuickLoginAPI;
import com.IxmeRex.sdk_android.apis.listener.CoinResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.services.GooglePlayBillingService;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Dialog quản lý tài khoản và nạp kim cương (Top Up).
 * Hiển thị tối đa 6 gói nạp lấy từ GameSDK.
 */
public class TopUpDialog extends CustomDialog {

    /** Icon kim cương dùng chung cho cả 6 gói nạp */
    private static final int PACKAGE_IMAGE = R.drawable.ic_topup_package;

    /** 6 view tương ứng từng gói nạp */
    private static final int[] PKG_IDS = {
            R.id.pkg_0, R.id.pkg_1, R.id.pkg_2,
            R.id.pkg_3, R.id.pkg_4, R.id.pkg_5
    };

    private final String serverId;
    private final String roleId;
    private TextView tvCoinBalance;

    /** TextView giá tiền cho từng gói (hiển thị sau khi load xong) */
    private TextView[] priceViews;

    /** Product IDs của các gói nạp */
    private String[] productIds;

    public TopUpDialog(Context context, String serverId, String roleId) {
        super(context);
        this.serverId = serverId;
        this.roleId = roleId;
    }

    /**
     * Setup order matters. productIds and priceViews must exist before bindPackages fills
     * priceViews, and bindPackages must run before loadProductPrices so the price callback finds
     * its TextViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_topup);

        // Lấy product IDs từ GameSDK, giới hạn theo số gói layout hỗ trợ
        productIds = GameSDK.getInstance().getTopupProductIds();
        // Only as many products are used as there are package views, so 8 ids keep the first 6.
        // priceViews gets the same length, so index i means the same package everywhere.
        int packageCount = Math.min(productIds.length, PKG_IDS.length);
        productIds = Arrays.copyOf(productIds, packageCount);
        priceViews = new TextView[packageCount];

        // Set dialog width bằng 92% màn hình 
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is truncated to whole pixels, so a screen 1080 px wide gives 993.
            int width = (int) (dm.widthPixels * 0.92f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        setCancelable(true);

        // Bind coin balance TextView
        tvCoinBalance = findViewById(R.id.topup_coin_balance);

        // Bind account info (name + UID)
        bindAccountInfo();

        // Close button
        ImageButton btnClose = findViewById(R.id.topup_close_btn);
        btnClose.setOnClickListener(v -> dismiss());

        // Manage account — mở link quản lý tài khoản trên trình duyệt
        TextView btnManage = findViewById(R.id.topup_manage_account_btn);
        btnManage.setOnClickListener(v -> openManageAccount());

        // Bind packages
        bindPackages();

        // Load coin balance
        loadCoinBalance();

        // Load product prices từ Google Play Billing
        loadProductPrices();
    }

    /**
     * Hiển thị username và UID của user hiện tại
     */
    private void bindAccountInfo() {
        TextView tvUsername = findViewById(R.id.topup_username);
        TextView tvUid = findViewById(R.id.topup_uid);

        UserInfo userInfo = DatabaseHelper.getInstance().getUserInfo();
        int userId = DatabaseHelper.getInstance().getUserId();

        if (userInfo != null && userInfo.getUsername() != null) {
            tvUsername.setText(userInfo.getUsername());
        } else {
            // Without a username, the UID is shown in both fields.
            tvUsername.setText("UID: " + userId);
        }

        tvUid.setText("UID: " + userId);
    }

    /**
     * Gọi API để lấy số kim cương hiện có
     */
    private void loadCoinBalance() {
        GetCoinAPI api = new GetCoinAPI(getContext());
        api.setListener(new CoinResponseListener() {
            @Override
            public void onSuccess(long gold) {
                // Locale.US fixes comma grouping whatever the device locale is, so 1234567 shows
                // as 1,234,567.
                String formatted = NumberFormat.getNumberInstance(Locale.US).format(gold);
                tvCoinBalance.setText(formatted);
            }

            @Override
            public void onError(String s) {
                tvCoinBalance.setText("--");
            }
        });
        api.Request();
    }

    /**
     * Query Google Play Billing lấy giá thực tế của tất cả products.
     * Hiển thị giá lên từng gói khi có kết quả.
     */
    private void loadProductPrices() {
        GameSDK.getInstance().getInAppAllProductPrices(productIds,
                new GooglePlayBillingService.AllPricesListener() {
                    @Override
                    public void onPricesReceived(Map<String, String> prices) {
                        for (int i = 0; i < productIds.length; i++) {
                            String price = prices.get(productIds[i]);
                            // A slot stays null when its package view was not found. Ids missing
                            // from the map keep showing "...".
                            if (price != null && priceViews[i] != null) {
                                final TextView tv = priceViews[i];
                                // post runs the update on the view's UI thread, whatever thread
                                // delivers the prices.
                                tv.post(() -> tv.setText(price));
                            }
                        }
                    }

                    @Override
                    public void onError(String s) {
                        // Giữ nguyên "..." khi lỗi
                    }
                });
    }

    /**
     * Mở link quản lý tài khoản trên trình duyệt ngoài.
     */
    private void openManageAccount() {
        // Any failure here, such as no app able to open the link, is printed and otherwise
        // ignored.
        try {
            QuickLoginAPI api = new QuickLoginAPI(getContext());
            String url = api.getFullUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind dữ liệu các view package từ product IDs.
     * Ẩn gói thừa, hiển thị gói hợp lệ, gắn click listener.
     */
    private void bindPackages() {
        // Lấy username người chơi để truyền vào payment API
        UserInfo userInfo = DatabaseHelper.getInstance().getUserInfo();
        // The value is an empty string when no username is stored, and payment still starts with
        // it.
        String gameUsername = (userInfo != null && userInfo.getUsername() != null)
                ? userInfo.getUsername() : "";

        // Ẩn các gói không được cấu hình (ít hơn 6 product)
        for (int i = productIds.length; i < PKG_IDS.length; i++) {
            View pkgView = findViewById(PKG_IDS[i]);
            if (pkgView != null) pkgView.setVisibility(View.GONE);
        }

        for (int i = 0; i < productIds.length; i++) {
            View pkgView = findViewById(PKG_IDS[i]);
            // A missing view leaves that index of priceViews null and gets no click handler.
            if (pkgView == null) continue;

            ImageView img = pkgView.findViewById(R.id.package_image);
            TextView tvCoins = pkgView.findViewById(R.id.package_coins);
            TextView tvPrice = pkgView.findViewById(R.id.package_price);

            // Icon kim cương dùng chung cho tất cả gói
            img.setImageResource(PACKAGE_IMAGE);

            // Số kim cương đọc từ cụm số cuối cùng trong productId
            int coins = parseCoinAmount(productIds[i]);
            if (coins > 0) {
                String formatted = NumberFormat.getNumberInstance(Locale.US).format(coins);
                tvCoins.setText(getContext().getString(R.string.TOPUP_COIN_AMOUNT, formatted));
            } else {
                // Ids without a positive digit group hide the coin text rather than show 0.
                tvCoins.setVisibility(View.GONE);
            }

            // Hiển thị "..." khi chưa có giá, sẽ update sau khi query Billing
            tvPrice.setText("...");
            priceViews[i] = tvPrice;

            // Click mua hàng — payment qua GameSDK
            final String productId = productIds[i];
            // The dialog closes right after handing the purchase to GameSDK, and the payment
            // result does not come back here.
            pkgView.setOnClickListener(v -> {
                GameSDK.getInstance().payment(productId, serverId, roleId, gameUsername);
                dismiss();
            });
        }
    }

    /**
     * Trích xuất số kim cương từ cụm chữ số cuối cùng trong productId.
     * Parse từ cuối chuỗi, bỏ qua ký tự không phải số ở cuối, lấy phần số.
     * Trả về 0 nếu không có số hoặc số quá lớn.
     */
    private int parseCoinAmount(String productId) {
        // Examples: "coins_500" gives 500, "gem_1000x" gives 1000 because trailing non-digits are
        // skipped, "pack_500_v2" gives 2 because only the last digit group counts, and "pkg_007"
        // gives 7.
        if (productId == null) return 0;
        
        StringBuilder digits = new StringBuilder();
        for (int i = productId.length() - 1; i >= 0; i--) {
            char c = productId.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.insert(0, c);
            } else {
                // Gặp ký tự không phải số sau khi đã có số → dừng lại
                if (digits.length() > 0) break;
            }
        }

        if (digits.length() == 0) return 0;
        
        // A digit group above Integer.MAX_VALUE (2147483647) throws NumberFormatException and
        // becomes 0. A minus sign is never collected, so the result is never negative.
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
