/*
 * Country data parsed by Gson, with the keys name, sign and currency matching the field names.
 */
package cn.dalrelix.taxrefund.home.entities;

public class CountryInfo {
    private String name;
    private String sign;
    private String currency;

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public String getCurrency() {
        return currency;
    }
}
