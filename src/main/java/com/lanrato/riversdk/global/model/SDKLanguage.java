/*
 * Maps a device locale to one of the sixteen languages the SDK supports, and turns each constant
 * back into a hyphenated tag. fromLanguage first normalizes the language code. It then settles
 * Chinese by country, and for any other language takes the first constant whose language part
 * matches, so a non-Chinese locale's country never changes the result.
 */
package com.lanrato.riversdk.global.model;

/**
 * The languages the SDK's pages and texts support, as language tags (the same set as SdkUtil's
 * language codes).
 */
public enum SDKLanguage {
    ZH_CN("zh", "CN"),
    EN_US("en", "US"),
    ZH_TW("zh", "TW"),
    VI_VN("vi", "VN"),
    TH_TH("th", "TH"),
    KO_KR("ko", "KR"),
    TR_TR("tr", "TR"),
    JA_JP("ja", "JP"),
    FR_FR("fr", "FR"),
    DE_DE("de", "DE"),
    PT_PT("pt", "PT"),
    ES_ES("es", "ES"),
    RU_RU("ru", "RU"),
    IT_IT("it", "IT"),
    AR_SA("ar", "SA"),
    ID_ID("id", "ID");

    /**
     * Only this part is searched by fromLanguage; country is used just to build the tag.
     */
    private final String language;
    private final String country;

    SDKLanguage(String language, String country) {
        this.language = language;
        this.country = country;
    }

    /**
     * The tag, e.g. "ko-KR".
     */
    public String getLanguage() {
        return language + "-" + country;
    }

    /**
     * The SDK language for a locale's language and country, or null when the language is not
     * supported. Chinese follows the country (TW, HK and MO are traditional); any other language
     * matches by language alone. Indonesian is accepted under its old code "in" too.
     */
    public static SDKLanguage fromLanguage(String language, String country) {
        if (language == null) {
            return null;
        }
        if ("in".equals(language)) {
            language = "id";
        }
        if ("zh".equals(language)) {
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return ZH_TW;
            }
            return ZH_CN;
        }
        // Reached only for non-Chinese codes, so the two zh constants never compete here: ("pt",
        // "BR") returns PT_PT and ("ar", "EG") returns AR_SA, while an unlisted code such as "nl"
        // falls through to null.
        for (SDKLanguage sdkLanguage : values()) {
            if (sdkLanguage.language.equals(language)) {
                return sdkLanguage;
            }
        }
        return null;
    }
}
