// Stand-in for AppsFlyer's ad revenue record (AppsFlyer is not served here).
package com.appsflyer;

public class AFAdRevenueData {
    private final String monetizationNetwork;
    private final MediationNetwork mediationNetwork;
    private final String currencyIso4217Code;
    private final double revenue;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork,
                           String currencyIso4217Code, double revenue) {
        this.monetizationNetwork = monetizationNetwork;
        this.mediationNetwork = mediationNetwork;
        this.currencyIso4217Code = currencyIso4217Code;
        this.revenue = revenue;
    }

    /** A network, a mediation, a three-letter currency code and a finite revenue. */
    public boolean areAllFieldsValid() {
        return monetizationNetwork != null && !monetizationNetwork.isEmpty() && mediationNetwork != null
                && currencyIso4217Code != null && currencyIso4217Code.matches("[A-Za-z]{3}")
                && !Double.isNaN(revenue) && !Double.isInfinite(revenue);
    }

    @Override
    public String toString() {
        return monetizationNetwork + "/" + mediationNetwork.getValue() + " " + revenue + " " + currencyIso4217Code;
    }
}
