/*
 * Shows a filter form for a list (seller, amount range, date range or month period, client text
 * and order) and restores the values last applied from preferences. On apply it checks the amount
 * range, packs the choices into a parcelable Filter, saves them for next time and returns the
 * Filter with RESULT_OK. Close and back return RESULT_CANCELED. Picking a date forces the period
 * to FECHA, and choosing any other period clears both dates, so a date range and a month never
 * combine. Amounts are kept as text like "1.234,56" and turned into dot decimals only when
 * validated or built.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterPresupuestoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both calendars start at the current moment and keep the last picked day, so each date picker
     * reopens on that day.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();

    private ArrayAdapter<String> adapterSeller;

    private ImageView mImgClose;
    private TextView mImgDeleteFilters;

    private EditText mEdtFechaDesde;
    private EditText mEdtFechaHasta;
    private Spinner mSpnVendedores;
    private CustomEditText mEdtSearch;
    private Spinner mSpnOrder;
    private Spinner mSpnPeriodo;
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private Button mBtnAplicar;

    private ArrayList<String> mVendedoresList;
    /**
     * Maps each seller label "Name (user)" to its trimmed uppercase user code, which is what
     * buildFilter puts in the Filter; filled in buildSpinners.
     */
    private Map<String, String> mVendedoresMap;
    private List<String> mSellerArray;
    private List<String> mPeriodArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_presupuesto);

        //Recupero el listado de sellers enviados desde el activity padre
        mVendedoresList = getIntent().getStringArrayListExtra("KEY_SELLERS");

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);
        // Closing discards any edits: nothing is saved and the caller gets RESULT_CANCELED with no
        // data.
        mImgClose.setOnClickListener(v-> {
            setResult(RESULT_CANCELED);
            finish();
        });

        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);

        mSpnVendedores = findViewById(R.id.spnVendedores);
        mSpnPeriodo = findViewById(R.id.spnPeriodo);

        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mImgDeleteFilters.setOnClickListener(this);

        mSpnOrder = findViewById(R.id.spnOrder);

        //Adapter de sellers
        adapterSeller = new ArrayAdapter<>(this, R.layout.item_spinner_media, mVendedoresList);
        adapterSeller.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnVendedores.setAdapter(adapterSeller);
        // Selects the seller stored under FILTER_SELLER; buildSpinners and readLastFilters run
        // later and may override this selection.
        setDefaultSelectionItems();


        mBtnAplicar.setOnClickListener(this);
        //Asignar listener para ocultar o mostrar el icono de limpieza de busqueda
        setOnTextChangeListener(mEdtSearch);

        //Generar los items de los spinners
        buildSpinners();

        //Asignar listener de formato para el monto desde y hasta
        setOnTextChangeListener(mEdtMontoDesde);
        // The amount fields match the EditText overload (number formatter), while mEdtSearch,
        // declared as CustomEditText, takes the more specific overload that only toggles its clear
        // icon.
        setOnTextChangeListener(mEdtMontoHasta);

        //Asignar listener para que abra el datepicker
        initializeDates();

        setPeriodoSpinner();

        // Must run after buildSpinners and setPeriodoSpinner, because it searches mSellerArray and
        // mPeriodArray for the stored labels.
        readLastFilters();

        // Attached last, after the stored values are applied; from then on choosing any period
        // except FECHA wipes both dates.
        setOnPeriodItemSelectedListener();
    }

    private void initializeDates() {
        // Each listener writes the picked day into its own calendar and shows it in the matching
        // field.
        DatePickerDialog.OnDateSetListener mOnDesdeDateListener = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendarDesde.set(Calendar.YEAR, year);
            mCalendarDesde.set(Calendar.MONTH, monthOfYear);
            mCalendarDesde.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(mEdtFechaDesde, mCalendarDesde);
        };

        DatePickerDialog.OnDateSetListener mOnHastaDateListener = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendarHasta.set(Calendar.YEAR, year);
            mCalendarHasta.set(Calendar.MONTH, monthOfYear);
            mCalendarHasta.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(mEdtFechaHasta, mCalendarHasta);
        };

        setDateOnClickListener(mEdtFechaDesde, mCalendarDesde, mOnDesdeDateListener);
        setDateOnClickListener(mEdtFechaHasta, mCalendarHasta, mOnHastaDateListener);
    }

    private void setDateOnClickListener(EditText edtFecha, Calendar calendar, DatePickerDialog.OnDateSetListener listener) {
        // A new dialog is built on every click, opening on the calendar's current day.
        edtFecha.setOnClickListener(v -> new DatePickerDialog(this, listener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    private void updatePaymentDate(EditText editText, Calendar calendar) {
        // Dates are shown as yyyy-MM-dd text, which is also the form buildFilter sends and
        // saveLastFilter stores.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        editText.setText(format.format(calendar.getTime()));
        // Picking a date switches the period to FECHA (position 1). This is the only way that
        // entry gets selected, since its dropdown row is disabled.
        mSpnPeriodo.setSelection(1);
    }

    /**
     * Genera los items de cada spinner (vendedores, orden, etc)
     */
    private void buildSpinners() {
        mVendedoresMap = new HashMap<>();
        //Creo el spinner de vendedores
        List<Vendedor> sellers = UserController.getInstance().getConfig().getVendedores();
        mSellerArray = new ArrayList<>();
        mSellerArray.add("TODOS");
        if (sellers != null && sellers.size() > 0) {
            for (Vendedor vendedor : sellers) {
                // A seller named " Seller A " with user "ab" gives the label "Seller A (ab)",
                // which is mapped to "AB".
                mSellerArray.add(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")");
                mVendedoresMap.put(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")", vendedor.getUsuario().trim().toUpperCase());
            }
        }
        // When the logged user is a seller (vendedor == 1), the spinner is preset to that user's
        // trimmed uppercase name.
        if (UserController.getInstance().getUser().vendedor == 1) {
            setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, UserController.getInstance().getUser().nombre.trim().toUpperCase());
        }

        // Order options come from a string-array resource, and the selected label text itself goes
        // into the Filter.
        ArrayAdapter<CharSequence> adapterOrden = ArrayAdapter.createFromResource(this, R.array.filtro_presupuesto_orden_array, R.layout.item_spinner_media);
        adapterOrden.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnOrder.setAdapter(adapterOrden);
    }

    private void setOnPeriodItemSelectedListener() {
        mSpnPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 1) {
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                    mEdtFechaHasta.setText(Constantes.EMPTY);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setPeriodoSpinner() {
        Calendar today = Calendar.getInstance();
        mPeriodArray = new ArrayList<>();
        mPeriodArray.add("TODOS");
        mPeriodArray.add("FECHA");
        // The current month (1 to 12) and year are read as numbers from today's date.
        int mesActual = Integer.valueOf(new SimpleDateFormat("MM").format(today.getTime()));
        int anioActual = Integer.valueOf(new SimpleDateFormat("yyyy").format(today.getTime()));

        // Thirteen entries: the current month and the twelve before it, newest first. After month
        // 1 comes 12 of the previous year, so starting at month 2 of year Y gives 2/Y, 1/Y,
        // 12/(Y-1), and so on.
        for (int i = 0; i < 13; i++) {
            String aux;
            // Each label is the month name, a space and the year; buildFilter splits on that space
            // to get them back.
            aux = StringHelper.getMonth(getApplicationContext(), mesActual) + " " + anioActual;
            if (mesActual - 1 == 0) {
                mesActual = 12;
                anioActual--;
            } else {
                mesActual--;
            }
            mPeriodArray.add(aux);
        }

        ArrayAdapter adapterPeriodo = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mPeriodArray) {
            @Override
            public boolean isEnabled(int position) {
                // Disables the FECHA row in the dropdown so it can't be chosen directly.
                if (position == 1) {
                    return false;
                }
                return true;
            }
        };
        adapterPeriodo.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnPeriodo.setAdapter(adapterPeriodo);
        mSpnPeriodo.setSelection(0);
    }

    /**
     * Formatea el monto ingresado en el campo
     *
     * @param edt
     */
    private void setOnTextChangeListener(EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {

            // The last text this watcher wrote; each field gets its own watcher and so its own
            // copy.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = edt.getText().toString();
                // An emptied field is reset to "0,00"; that setText re-enters this method, which
                // then formats it as zero.
                if (StringHelper.isEmpty(text)) {
                    edt.setText("0,00");
                    return;
                }

                // Skips text this watcher already produced. The listener is also removed around
                // setText so its own write doesn't re-enter.
                if (!s.toString().equals(current)) {
                    edt.removeTextChangedListener(this);

                    // Strips $, commas, dots and whitespace so the digits are read as cents:
                    // typing "1234" gives 12.34.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    // Canadian currency formatting gives "$1,234.56" for 123456 cents. After the
                    // symbols are removed, commas and dots are swapped through the "%"
                    // placeholder, giving "1.234,56".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace("€", "");

                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");

                    current = formatted;
                    edt.setText(formatted);
                    // Keeps the cursor at the end so further digits append.
                    edt.setSelection(formatted.length());

                    // set listener
                    edt.addTextChangedListener(this);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setOnTextChangeListener(CustomEditText edt) {
        /**
         * Configuración del listener del campo de búsqueda
         */
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showHideSearch(edt);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The left drawable is the close icon set by showHideSearch; tapping it clears the search
        // text.
        edt.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    edt.setText(Constantes.EMPTY);
                    break;
                default:
                    break;
            }
        });
    }

    public void showHideSearch(EditText edtSearch) {
        // A null or empty field hides the icon.
        boolean hayTexto = edtSearch != null && edtSearch.getText().toString().length() > 0;
        if (hayTexto) {
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Inicializa en los spinner el filtro por defecto
     */
    private void setDefaultSelectionItems() {
        //Filtro de vendedor
        String lastFilterSeller = StorageHelper.getInstance().getPreferences("FILTER_SELLER");
        if (!StringHelper.isEmpty(lastFilterSeller)) {
            // Looks up the stored label in the caller-provided seller list that backs the spinner.
            int positionSeller = adapterSeller.getPosition(lastFilterSeller);
            mSpnVendedores.setSelection(positionSeller);
        }
    }

    /**
     * Construyo el filtro con los datos seleccionados para retornarlo al activity principal
     */
    private void buildFilter() {
        Filter filter = new Filter();
        //Guardo el filtro del vendedor
        if (mSpnVendedores.getSelectedItem().toString().compareTo("Todos") == 0) {
            filter.setVendedor("");
        } else {
            filter.setVendedor(mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString()));
        }

        //Guardo el filtro del monto
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        //Obtengo el mes y anio seleccionado en el periodo
        String[] split = mSpnPeriodo.getSelectedItem().toString().split(" ");
        if (!mSpnPeriodo.getSelectedItem().toString().equals("TODOS") && !mSpnPeriodo.getSelectedItem().toString().equals("FECHA")) {
            filter.setAnio(split[1]);
            filter.setMes(StringHelper.getMonthNumber(this, split[0]));
        }

        //Cliente
        filter.setCliente(mEdtSearch.getText().toString());
        //Fecha desde y hasta
        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        filter.setOrden(mSpnOrder.getSelectedItem().toString());
        //Intent para retornar los datos al activity padre
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filter);

        // Values are saved before finishing so the next opening restores them through
        // readLastFilters.
        saveLastFilter();

        returnIntent.putExtras(bundle);
        // The caller receives the Filter under KEY_FILTER_RESULT with RESULT_OK.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void readLastFilters() {
        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_PRESU_FILTERED");
        if (!StringHelper.isEmpty(seller)) {
            setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, seller);
        }

        String sinceAmount = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_PRESU_FILTERED");
        if (!StringHelper.isEmpty(sinceAmount)) {
            // Restored amount text passes through the formatter again: "1.234,56" cleans to 123456
            // cents and comes back unchanged.
            mEdtMontoDesde.setText(sinceAmount);
        }

        String untilAmount = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_PRESU_FILTERED");
        if (!StringHelper.isEmpty(untilAmount)) {
            mEdtMontoHasta.setText(untilAmount);
        }

        String sinceDate = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_PRESU_FILTERED");
        if (!StringHelper.isEmpty(sinceDate)) {
            mEdtFechaDesde.setText(sinceDate);
            setCalendarTime(mCalendarDesde, sinceDate);
        }

        String untilDate = StorageHelper.getInstance().getPreferences("KEY_UNTIL_DATE_PRESU_FILTERED");
        if (!StringHelper.isEmpty(untilDate)) {
            mEdtFechaHasta.setText(untilDate);
            setCalendarTime(mCalendarHasta, untilDate);
        }

        String period = StorageHelper.getInstance().getPreferences("KEY_PERIOD_PRESU_FILTERED");
        if (!StringHelper.isEmpty(period)) {
            setSelectionSprinnerFilter(mSpnPeriodo, mPeriodArray, period);
        }

        String clientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_PRESU_FILTERED");
        if (!StringHelper.isEmpty(clientName)) {
            mEdtSearch.setText(clientName);
        }

        String order = StorageHelper.getInstance().getPreferences("KEY_ORDER_PRESU_FILTERED");
        if (!StringHelper.isEmpty(order)) {
            setSelectionSprinner(mSpnOrder, R.array.filtro_presupuesto_orden_array, order);
        }
    }

    private void saveLastFilter() {
        // Stores the shown labels and texts, the same forms readLastFilters feeds back into the
        // views.
        saveOrRemoveFilter("KEY_SELLER_PRESU_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_PRESU_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_PRESU_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_SINCE_DATE_PRESU_FILTERED", mEdtFechaDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_DATE_PRESU_FILTERED", mEdtFechaHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_PERIOD_PRESU_FILTERED", mSpnPeriodo.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_CLIENT_NAME_PRESU_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_ORDER_PRESU_FILTERED", mSpnOrder.getSelectedItem().toString());
    }

    private void saveOrRemoveFilter(String key, String value) {
        // Empty values delete the key so no stale value is restored.
        if(StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    private boolean validate() {
        // Same conversion as buildFilter; a field left at "0,00" reads as 0.
        double montoDesde = Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        double montoHasta = Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        // Equal bounds pass. For example, 100,00 to 0,00 is rejected with a warning and the screen
        // stays open.
        if (montoDesde > montoHasta) {
            DialogHelper.showTopToast(this, getString(R.string.inconsistent_amount), AlertType.WarningType.getValue());
            return false;
        }
        return true;
    }

    private void cleanFormFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        // Clearing the search also hides its close icon through the watcher. Selecting period 0
        // below clears the dates through the period listener as well.
        mEdtSearch.setText(null);
        mSpnOrder.setSelection(0);
        // A seller user returns to their own name; other users return to the first entry.
        if (UserController.getInstance().getUser().vendedor == 1) {
            setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, UserController.getInstance().getUser().nombre);
        } else {
            mSpnVendedores.setSelection(0);
        }
        mSpnPeriodo.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        // Only resets the form and the stored filters; nothing is returned until the user applies.
        removePresupuestoFilters();
    }

    //region Listeners
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAplicar:
                // Apply builds and returns the filter only when validate passes.
                if (validate()) {
                    buildFilter();
                }
                break;
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close icon.
        setResult(RESULT_CANCELED);
        finish();
    }
    //endregion
}
