package com.norlezo.ventas.activities;

import com.norlezo.ventas.utils.Constantes;

/**
 * The price list screen for the telas: same list, filter and print popup as the herrajes one, with
 * its own listado and filter request code.
 */
public class PricesListTelasActivity extends PricesListHerrajesActivity {

    @Override
    protected String getProductType() {
        return "Telas";
    }

    @Override
    protected int getFilterRequestCode() {
        return Constantes.REQUEST_PRICES_LIST_TELAS;
    }
}
