package com.tiktok.appevents.contents;

/**
 * Stand-in (see TikTokBusinessSdk): the currencies a purchase can be tracked in, by ISO 4217 code.
 */
public class TTContentsEventConstants {
    public enum Currency {
        AED, ARS, AUD, BDT, BRL, CAD, CHF, CLP, CNY, COP, CZK, DKK, EGP, EUR, GBP, HKD, HUF, IDR, ILS, INR,
        JPY, KES, KRW, KZT, MXN, MYR, NGN, NOK, NZD, PEN, PHP, PKR, PLN, QAR, RON, RUB, SAR, SEK, SGD, THB,
        TRY, TWD, UAH, USD, VND, ZAR
    }
}
