/*
 * Shared string and int constants for the whole program: bases for file-server addresses, display
 * texts, "0"/"1" flag values, key names, lowercase request parameter names and request codes.
 * Every member is static and public, so any class can read them without an instance. Only PDF_URL
 * is computed. The class initializer calls getURLPdf once, which asks Service.getWSApi() for the
 * active API server and maps it to one of three file-server bases. Every other field is a literal,
 * and the static final ones are compile-time constants that the compiler copies into each class
 * that reads them.
 */
package com.norlezo.ventas.utils;

import com.norlezo.ventas.api.Service;

/**
 * Has only static members, so no instance is ever needed. A change to any static final literal
 * here reaches other classes only after they are recompiled, because the compiler copied the old
 * constant value into them. Reading such a constant from outside does not even trigger
 * initialization of this class.
 */
public class Constantes {
    /**
     * Not final, so unlike the other strings this is not a compile-time constant. Each read
     * fetches the current field value. A first read from another class triggers initialization of
     * Constantes, which includes the getURLPdf call behind PDF_URL.
     */
    public static String EMPTY = "";
    /**
     * The digit zero as text. PEDIDO_NO_CONFIRMADO and PEDIDO_NO_ENTREGADO hold the same value, so
     * an equals check cannot tell these three apart.
     */
    public static final String NO_CERO = "0";
    /**
     * Computed once during class initialization by calling getURLPdf. It keeps that value for the
     * life of the process, even if Service.getWSApi() later reports another server. It is declared
     * before the three bases it chooses from, which still works because those are compile-time
     * constants, set before any other static initializer runs. If one of them were turned into a
     * computed value, getURLPdf would read null for it here.
     */
    public static final String PDF_URL = getURLPdf();
    /**
     * The base getURLPdf falls back to when the API server matches neither name it checks. Like
     * the other two bases it ends with a slash, so a file name can be appended directly.
     */
    public static final String PDF_URL_DEFAULT = "https://archivos.empresa.example/";
    /**
     * Chosen by getURLPdf when Service.getWSApi() equals Service.WS_API_AMAZON, ignoring letter
     * case.
     */
    public static final String PDF_URL_AMAZON = "https://archivos-mzn.empresa.example/";
    /**
     * Chosen by getURLPdf when Service.getWSApi() equals Service.WS_API_GOOGLE, ignoring letter
     * case. That check runs last, so this base wins if both names match.
     */
    public static final String PDF_URL_GOOGLE = "https://archivos-gs.empresa.example/";
    /**
     * A fixed base on the same host as PDF_URL_DEFAULT. getURLPdf never looks at it, so it does
     * not follow the selected server. It ends with a slash, so a file name can be appended
     * directly.
     */
    public static final String BANK_URL = "https://archivos.empresa.example/images/bancos/";
    /**
     * The two store links have the same form and differ only in the package id after the id query
     * parameter.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.norlezo.ventas";
    public static final String PLAY_STORE_URL_AC = "https://play.google.com/store/apps/details?id=com.sunshinefabrics.clientes";
    /**
     * Includes the leading dot, as PDF_EXTENSION does, so either goes straight after a base file
     * name with no extra separator.
     */
    public static final String IMAGE_EXTENSION = ".jpg";
    /**
     * Three space characters, not a tab character.
     */
    public static final String TAB = "   ";
    public static final String HASHTAG = "";
    /**
     * SI and NO are uppercase. KEY_ACCOUNT_TYPE_CC_SI and KEY_ACCOUNT_TYPE_CC_NO hold exactly
     * these values, so equals cannot distinguish the two pairs.
     */
    public static final String NO = "NO";
    public static final String SI = "SI";
    /**
     * The text "1" is also the value of PAYMENT_OK, PAYMENT_COMPLETED, PEDIDO_CONFIRMADO and
     * PEDIDO_ENTREGADO. A string "1" matches all five.
     */
    public static final String YES = "1";
    /**
     * Minus one as text, so it can be compared with other string-valued ids, unlike an int.
     */
    public static final String NULO = "-1";
    /**
     * Width by height joined with a lowercase x. The banner form 250x50 is five times as wide as
     * it is tall, while the others are square.
     */
    public static final String RESOLUTION_250 = "250x250";
    public static final String RESOLUTION_250_BANNER = "250x50";
    public static final String RESOLUTION_100 = "100x100";
    public static final String RESOLUTION_50 = "50x50";
    public static final String TIPO_PRODUCTO = "tipo producto";
    /**
     * IMAGE_PREFIX, PDF_PREFIX and PDF_BANK_PREFIX end in no separator. Anything appended to them
     * joins the word directly unless the caller adds one.
     */
    public static final String IMAGE_PREFIX = "chk";
    public static final String PDF_PREFIX = "factura";
    public static final String PDF_BANK_PREFIX = "transferencia";
    public static final String PDF_EXTENSION = ".pdf";
    /**
     * Same host as PDF_URL_DEFAULT but over plain http instead of https. getURLPdf never returns
     * it.
     */
    public static final String PDF_HTTP_URL = "http://archivos.empresa.example/";
    /**
     * The standard MIME type for PDF documents.
     */
    public static final String PDF_MIME_TYPE = "application/pdf";
    public static final String ALL = "TODOS";
    public static final String ALL2 = "TODAS";
    public static final String ALL3 = "TODO";
    /**
     * Contains a space. KEY_ACCOUNT_TYPE_C3 is "C3", its first two characters, so a startsWith
     * test on "C3" matches both while equals matches only one.
     */
    public static final String C3_FINAL = "C3 FINAL";
    /**
     * ISO 4217 currency codes for the US dollar and the Argentine peso. AMOUNT_AR holds the same
     * text as CURRENCY_ARS.
     */
    public static final String CURRENCY_USD = "USD";
    public static final String CURRENCY_ARS = "ARS";
    public static final String SPACE = " ";
    /**
     * Human-readable currency labels, each already wrapped in parentheses, so callers add no
     * brackets of their own.
     */
    public static final String CURRENCY_NAME_USD = "(Dólares)";
    public static final String CURRENCY_NAME_ARS = "(Pesos)";
    /**
     * AMOUNT_USD carries a trailing space but AMOUNT_AR does not. Prefixing "10" gives "USD 10"
     * with one and "ARS10" with the other.
     */
    public static final String AMOUNT = "$";
    public static final String AMOUNT_USD = "USD ";
    public static final String AMOUNT_AR = "ARS";
    /**
     * Starts with a plus sign and a space, so it reads as a suffix added after an amount.
     */
    public static final String IVA = "+ IVA";
    /**
     * An exchange rate of one, written with a comma as the decimal separator. Double.parseDouble
     * would reject this text with NumberFormatException, so it needs a comma-aware parser or must
     * be used only as display text.
     */
    public static final String DOLLAR_TO_DOLLAR_QUOTATION = "1,00";
    /**
     * Placeholder text shown where no value exists.
     */
    public static final String NO_INFO = "N/A";
    /**
     * ORDEN_FECHA shares its value with PARAM_FECHA, and ORDEN_PEDIDO shares its value with
     * PARAM_PEDIDO, so either name yields the same string.
     */
    public static final String ORDEN_FECHA = "fecha";
    public static final String ORDEN_FECHA_2 = "fecha2";
    public static final String ORDEN_PEDIDO = "pedido";
    /**
     * The value is "ventas". Do not confuse it with APP_ORIGIN_NAME, whose value is the literal
     * text APP_NAME.
     */
    public static final String APP_NAME = "ventas";
    public static final String EMISOR = "SOSTEN";
    /**
     * The page size is kept as text, not as an int. Integer.parseInt turns it into 50 when a
     * number is needed.
     */
    public static final String PAGED = "50";
    /**
     * Each broadcast value equals its constant's name. Renaming a constant leaves its value
     * unchanged, but editing a value would stop any match against the old text.
     */
    public static final String ALL_CLIENTES_BROADCAST = "ALL_CLIENTES_BROADCAST";
    public static final String SIN_COMISION = "SIN_COMISION";
    public static final String TODO_COMISION = "TODO_COMISION";
    public static final String VERSION_BROADCAST = "VERSION_BROADCAST";
    public static final String REGULAR_VERSION_BROADCAST = "REGULAR_VERSION_BROADCAST";
    public static final String RELOGIN_BROADCAST = "RELOGIN_BROADCAST";
    public static final String RECONFIG_BROADCAST = "RECONFIG_BROADCAST";
    public static final String PHOTO_CHOOSER_BROADCAST = "PHOTO_CHOOSER_BROADCAST";
    /**
     * Keys for the running and the newer version, next to API_SERVER. The values again equal the
     * names.
     */
    public static final String APP_CURRENT_VERSION = "APP_CURRENT_VERSION";
    public static final String APP_NEW_VERSION = "APP_NEW_VERSION";
    public static final String API_SERVER = "API_SERVER";
    /**
     * A reverse-domain package identifier, written the same way as CAM_SCANNER below.
     */
    public static final String APP_UPDATE = "com.norlezo.updater";
    public static final String CAM_SCANNER = "com.intsig.camscanner";
    public static final String SAMSUNG_DEVICE = "samsung";
    /**
     * The values equal the names. LAST_API_SERVER and API_SERVER are separate keys with different
     * text.
     */
    public static final String LAST_USER_LOGIN = "LAST_USER_LOGIN";
    public static final String LAST_DATABASE = "LAST_DATABASE";
    public static final String LAST_API_SERVER = "LAST_API_SERVER";
    public static final String API_PDF_SERVER = "API_PDF_SERVER";
    /**
     * Names for PDF groups in lowercase snake case. RECIBO_PDF alone ends in an underscore, so a
     * suffix placed after it stays separated.
     */
    public static final String PEDIDO_PDF = "pedidos_pdf";
    public static final String RECIBOS_PDF = "recibos_pdf";
    public static final String RECIBO_PDF = "recibo_";
    public static final String CHEQUES_RECHAZADOS_PDF = "cheques_rechazados_pdf";
    public static final String KEY_EMPTY_ACTION = "EMPTY_ACTION";
    /**
     * PAYMENT_OK and PAYMENT_COMPLETED both hold "1", the same text as YES.
     */
    public static final String PAYMENT_OK = "1";
    public static final String PAYMENT_COMPLETED = "1";
    /**
     * Payment type texts in capitalized Spanish. PAYMENT_DEPOSIT_TYPE holds the same "Deposito" as
     * DEPOSIT further down, so the two cannot be told apart by value.
     */
    public static final String PAYMENT_CASH_TYPE = "Pago";
    public static final String PAYMENT_CHECK_DESCRIP = "Cheque";
    public static final String PAYMENT_CASH_DESCRIP = "Efectivo";
    public static final String PAYMENT_DEPOSIT_TYPE = "Deposito";
    public static final String PAYMENT_TRANSFERENCE_TYPE = "Transferencia";
    public static final String PAYMENT_INVOICE_TYPE = "Factura";
    /**
     * A single word with no space, unlike PAYMENT_CHECK_DESCRIP, which is "Cheque".
     */
    public static final String PAYMENT_CHECK_TYPE = "PagoCheque";

    /**
     * Another payment type written as one camel-case word.
     */
    public static final String PAYMENT_WITHOUT_INVOICE_TYPE = "SinFactura";

    /**
     * The value is the text APP_NAME, not the value "ventas" held by the APP_NAME constant.
     */
    public static final String APP_ORIGIN_NAME = "APP_NAME";
    public static final String APP_SHORT_NAME = "AV";
    /**
     * Server labels. SERVER_DEFAULT is all uppercase while the others are mixed case, so a
     * case-sensitive comparison must use these exact spellings.
     */
    public static final String SERVER_GOOGLE = "Google";
    public static final String SERVER_AMAZON = "Amazon";
    public static final String SERVER_DEFAULT = "DEFAULT";
    public static final String SERVER_JAGUARPC = "JaguarPC";

    /**
     * Category labels in capitalized Spanish. PARAM_TELAS and PARAM_HERRAJES hold the same words
     * in lowercase, and equals treats those as different strings.
     */
    public static final String OTROS_PRODUCTOS = "Otros Productos";
    public static final String HERRAJES = "Herrajes";
    public static final String TELAS = "Telas";
    public static final String DEPOSIT = "Deposito";

    /**
     * A user-facing message text, not a key.
     */
    public static final String SERVER_ERROR_VERSION = "Es necesario actualizar la APP";

    /**
     * Eight and five zero characters wide. Their lengths give the full widths of those two numbers
     * when they are shown with leading zeros.
     */
    public static final String DEFAULT_COMPROBANTE = "00000000";
    public static final String DEFAULT_PUNTO_VENTA = "00000";
    /**
     * Uppercase, so it differs from the lowercase "fecha" of PARAM_FECHA and ORDEN_FECHA.
     */
    public static final String DATE = "FECHA";

    /**
     * Two topic names in lowercase Spanish.
     */
    public static final String TOPIC_IMPORTANT = "importante";
    public static final String TOPIC_GENERAL = "general";
    /**
     * Display text used as a default cash choice. It contains spaces, unlike the key constants.
     */
    public static final String CASH_DEFAULT = "No Registrar en Caja";
    public static final String OFFICE = "Oficina";
    /**
     * A date pattern of a four-digit year, a two-digit month and a two-digit day joined by
     * hyphens. In the Java date pattern languages, uppercase MM means month and lowercase mm means
     * minutes.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Action key names. Each value equals its constant's name.
     */
    public static final String KEY_ACTION_CONFIRM_ORDER = "KEY_ACTION_CONFIRM_ORDER";
    public static final String KEY_ACTION_FAST_PAYMENT = "KEY_ACTION_FAST_PAYMENT";
    public static final String KEY_ACTION_PAYMENT = "KEY_ACTION_PAYMENT";
    public static final String KEY_ACTION_ADD_PRODUCT = "KEY_ACTION_ADD_PRODUCT";
    public static final String KEY_ACTION_IMAGES = "KEY_ACTION_IMAGES";
    public static final String KEY_ACTION_REMITO_DETALLE = "KEY_ACTION_REMITO_DETALLE";
    public static final String KEY_ACTION_DOCUMENT = "KEY_ACTION_DOCUMENT";
    /**
     * Lowercase values, following the style of the PARAM_ block rather than the KEY_ style.
     */
    public static final String QRCODE = "qrcode";
    public static final String PARAM_NOTA = "nota";
    public static final String PARAM_NOTAS = "notas";
    public static final String PARAM_NOTA_ID = "nota_id";
    public static final String PARAM_DEPOSITO = "deposito";
    /**
     * Two more key names whose values equal their names.
     */
    public static final String KEY_PEDIDO_ACTION = "KEY_PEDIDO_ACTION";
    public static final String KEY_PAGO_DETALLE_ACTION = "KEY_PAGO_DETALLE_ACTION";

    /**
     * The KEY_TEMP_ORDER_ID value keeps its KEY_ prefix.
     */
    public static final String KEY_TEMP_ORDER_ID = "KEY_TEMP_ORDER_ID";
    /**
     * Several keys here drop the KEY_ prefix in their values: KEY_NEW_ORDER holds NEW_ORDER, and
     * KEY_ORDER holds ORDER. The value, not the name, is the text that gets matched.
     */
    public static final String KEY_NEW_ORDER = "NEW_ORDER";
    public static final String KEY_NEW_BUDGET = "NEW_BUDGET";
    public static final String KEY_EDITED_BUDGET_BY_DELETE = "KEY_EDITED_BUDGET_BY_DELETE";
    /**
     * KEY_EDITED_BUDGET holds EDITED_BUDGET without the prefix, while its neighbour
     * KEY_EDITED_BUDGET_BY_DELETE keeps it.
     */
    public static final String KEY_EDITED_BUDGET = "EDITED_BUDGET";
    public static final String KEY_DELETED_BUDGET_PRODUCT = "KEY_DELETED_BUDGET_PRODUCT";
    public static final String KEY_BUDGET = "KEY_BUDGET";
    public static final String KEY_BUDGETS = "KEY_BUDGETS";
    public static final String KEY_ORDER = "ORDER";
    /**
     * The receipt and client-price keys mix both styles: some values keep the KEY_ prefix and some
     * drop it.
     */
    public static final String KEY_NEW_RECEIPT = "NEW_RECEIPT";
    public static final String KEY_EDITED_RECEIPT = "EDITED_RECEIPT";
    public static final String KEY_DELETED_CLIENT_PRICE = "KEY_DELETED_CLIENT_PRICE";
    public static final String KEY_EDITED_CLIENT_PRICE = "KEY_EDITED_CLIENT_PRICE";
    public static final String KEY_NEW_CLIENT_PRICE = "NEW_CLIENT_PRICE";
    public static final String KEY_NEW_PRODUCT = "NEW_PRODUCT";
    public static final String KEY_PRODUCT = "KEY_PRODUCT";
    public static final String KEY_PRODUCT_FROM_BUDGET = "KEY_PRODUCT_FROM_BUDGET";
    public static final String KEY_BUDGET_ID = "KEY_BUDGET_ID";
    public static final String KEY_NEW_CONTACT = "KEY_NEW_CONTACT";
    /**
     * The word KEY comes last in this constant's name, and its value matches that name exactly.
     */
    public static final String PRODUCTOS_KEY = "PRODUCTOS_KEY";

    /**
     * Purchase keys. The _NO variants have values distinct from their base keys, so equals keeps
     * them apart, though each base value is a prefix of its variant.
     */
    public static final String KEY_BOXES_PERMISSIONS = "KEY_BOXES_PERMISSIONS";
    public static final String KEY_FROM_NEW_ORDER = "KEY_FROM_NEW_ORDER";
    public static final String KEY_AUTO_NEW_PURCHASE = "KEY_AUTO_NEW_PURCHASE";
    public static final String KEY_AUTO_NEW_PURCHASE_NO = "KEY_AUTO_NEW_PURCHASE_NO";
    public static final String KEY_AUTO_EDIT_PURCHASE = "KEY_AUTO_EDIT_PURCHASE";
    public static final String KEY_AUTO_EDIT_PURCHASE_NO_INVOICE = "KEY_AUTO_EDIT_PURCHASE_NO_INVOICE";
    public static final String KEY_PURCHASE = "KEY_PURCHASE";

    /**
     * Invoice key names.
     */
    public static final String KEY_INVOICE = "KEY_INVOICE";
    public static final String KEY_INVOICE_DETAIL = "KEY_INVOICE_DETAIL";
    public static final String KEY_NO_INVOICE_DETAIL = "KEY_NO_INVOICE_DETAIL";
    /**
     * KEY_ACCOUNT_TYPE is the key. The C1, C2 and C3 values are short codes, not key names.
     */
    public static final String KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE";
    public static final String KEY_ACCOUNT_TYPE_C1 = "C1";
    public static final String KEY_ACCOUNT_TYPE_C2 = "C2";
    public static final String KEY_ACCOUNT_TYPE_C3 = "C3";
    /**
     * Its SI and NO values are the same strings as the general SI and NO constants.
     */
    public static final String KEY_ACCOUNT_TYPE_CC = "KEY_ACCOUNT_TYPE_CC";
    public static final String KEY_ACCOUNT_TYPE_CC_SI = "SI";
    public static final String KEY_ACCOUNT_TYPE_CC_NO = "NO";
    /**
     * Uppercase single word with no KEY_ prefix in either its name or its value.
     */
    public static final String COMISION = "COMISION";
    /**
     * Keys for file and image locations. The values equal the names.
     */
    public static final String KEY_FILE_URI = "KEY_FILE_URI";
    public static final String KEY_PDF_MODE = "KEY_PDF_MODE";
    public static final String KEY_PDF_URI = "KEY_PDF_URI";
    public static final String KEY_PDF_URL = "KEY_PDF_URL";
    public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    public static final String KEY_USERS = "KEY_USERS";
    public static final String KEY_SELLERS = "KEY_SELLERS";
    public static final String KEY_BANKS = "KEY_BANKS";
    public static final String KEY_PRICES = "KEY_PRICES";
    public static final String KEY_PRICES_GENERAL = "KEY_PRICES_GENERAL";
    public static final String KEY_IMPORTS = "KEY_IMPORTS";
    public static final String KEY_ORDER_FILTERED = "KEY_ORDER_FILTERED";
    public static final String KEY_DATE_FROM = "KEY_DATE_FROM";
    public static final String KEY_USER_FILTERED = "KEY_USER_FILTERED";
    public static final String KEY_CLIENT_NAME = "KEY_CLIENT_NAME";
    /**
     * Holds only PUSH, shorter than its name. PUSH_MESSAGE and PUSH_ACTION keep their full names
     * as values.
     */
    public static final String PUSH_BROADCAST = "PUSH";
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";
    public static final String PUSH_ACTION = "PUSH_ACTION";


    /**
     * Cash keys whose values equal their names.
     */
    public static final String KEY_CASH_NAME = "KEY_CASH_NAME";
    public static final String KEY_CASH_ID = "KEY_CASH_ID";
    public static final String KEY_CASH_MOVEMENTS = "KEY_CASH_MOVEMENTS";
    public static final String KEY_CASH_CURRENCY_PAYMENT = "KEY_CASH_CURRENCY_PAYMENT";

    /**
     * KEY_CAM_SCANNER_FROM is the key. The ten constants after it have distinct values that all
     * begin with its text, so a startsWith test on the key matches every one of them while equals
     * matches only the exact value.
     */
    public static final String KEY_CAM_SCANNER_FROM = "KEY_CAM_SCANNER_FROM";
    public static final String KEY_CAM_SCANNER_FROM_FINANCIERA = "KEY_CAM_SCANNER_FROM_FINANCIERA";
    public static final String KEY_CAM_SCANNER_FROM_PAGOBANCO = "KEY_CAM_SCANNER_FROM_PAGOBANCO";
    public static final String KEY_CAM_SCANNER_FROM_PURCHASE_EDIT = "KEY_CAM_SCANNER_FROM_PURCHASE_EDIT";
    public static final String KEY_CAM_SCANNER_FROM_PAGO_EDIT = "KEY_CAM_SCANNER_FROM_PAGO_EDIT";
    public static final String KEY_CAM_SCANNER_FROM_NEW_REMITO = "KEY_CAM_SCANNER_FROM_NEW_REMITO";
    public static final String KEY_CAM_SCANNER_FROM_NEW_PURCHASE = "KEY_CAM_SCANNER_FROM_NEW_PURCHASE";
    public static final String KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE = "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE";
    public static final String KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT = "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT";
    public static final String KEY_CAM_SCANNER_FROM_EDIT = "KEY_CAM_SCANNER_FROM_EDIT";
    public static final String KEY_CAM_SCANNER_FROM_INVOICE_EDIT = "KEY_CAM_SCANNER_FROM_INVOICE_EDIT";

    /**
     * KEY_PAYMENT_CHECK_METHOD is the key, followed by three distinct method values.
     * KEY_PHOTO_METHOD is a separate key.
     */
    public static final String KEY_PAYMENT_CHECK_METHOD = "KEY_PAYMENT_CHECK_METHOD";
    public static final String KEY_PAYMENT_CHECK_CAMERA = "KEY_PAYMENT_CHECK_CAMERA";
    public static final String KEY_PAYMENT_CHECK_GALERY = "KEY_PAYMENT_CHECK_GALERY";
    public static final String KEY_PAYMENT_CHECK_PDF = "KEY_PAYMENT_CHECK_PDF";
    public static final String KEY_PHOTO_METHOD = "KEY_PHOTO_METHOD";
    public static final String KEY_ADD_REJECTED_CHECK_PHOTO = "KEY_ADD_REJECTED_CHECK_PHOTO";

    /**
     * Delivery group labels in uppercase Spanish, kept as plain text values.
     */
    public static final String DELIVERY_PENDING = "PENDIENTES";
    public static final String DELIVERY_DISTRIBUTION = "REPARTO";
    public static final String DELIVERY_SHIPPING = "TRANSPORTE";
    public static final String DELIVERY_DEPOSIT = "RETIRO";

    /**
     * A mixed-case value that does not follow the KEY_ naming style.
     */
    public static final String KEY_PUEDE_CONFIRMAR = "Puede_Confirmar";

    /**
     * Two alternative values telling a PDF built from a photo apart from one made by the system.
     */
    public static final String PDF_FROM_PHOTO = "PDF_FROM_PHOTO";
    public static final String PDF_FROM_SYSTEM = "PDF_FROM_SYSTEM";

    /**
     * The ITEM_ values run from 1 to 8, and MAIN_ITEM is 0, so all nine are distinct. A new entry
     * needs a value outside 0 to 8 to stay unique.
     */
    public static final int ITEM_PEDIDO = 1;
    public static final int ITEM_ENTREGAS = 2;
    public static final int ITEM_CAJA = 3;
    public static final int ITEM_CHEQUE = 4;
    public static final int ITEM_CLIENTES = 5;
    public static final int ITEM_FACTURAS_TICKETS = 6;
    public static final int ITEM_GASTO_SIN_FACTURA = 7;
    public static final int ITEM_MI_PERFIL = 8;
    public static final int MAIN_ITEM = 0;

    /**
     * An upper bound of one image per pick.
     */
    public static final int MAX_PICK_IMAGES = 1;

    /**
     * A plain row of underscore characters used as a text separator.
     */
    public static final String SEPARATOR = "_______________________________________________________";

    /**
     * Check and filter keys. Each value equals its constant's name.
     */
    public static final String KEY_CHEQUE_ID = "KEY_CHEQUE_ID";
    public static final String KEY_CLIENTE_OBJ = "KEY_CLIENTE_OBJ";
    public static final String KEY_CHEQUES = "KEY_CHEQUES";
    public static final String KEY_CHEQUES_NUEVOS = "KEY_CHEQUES_NUEVOS";
    public static final String KEY_CHEQUES_RECHAZADOS = "KEY_CHEQUES_RECHAZADOS";
    public static final String KEY_CHEQUE = "KEY_CHEQUE";
    public static final String KEY_BANK_FILTERED = "KEY_BANK_FILTERED";
    public static final String KEY_CURRENCY_FILTERED = "KEY_CURRENCY_FILTERED";
    public static final String KEY_MONTH_FILTERED = "KEY_MONTH_FILTERED";
    public static final String KEY_YEAR_FILTERED = "KEY_YEAR_FILTERED";
    public static final String KEY_PERIOD_FILTERED = "KEY_PERIOD_FILTERED";
    public static final String KEY_SELLER_FILTERED = "KEY_SELLER_FILTERED";
    public static final String KEY_NRO_COMRPOBANTE_FILTERED = "KEY_NRO_COMRPOBANTE_FILTERED";
    public static final String KEY_NOTE_FILTERED = "KEY_NOTE_FILTERED";
    public static final String KEY_LIBRADOR_FILTERED = "KEY_LIBRADOR_FILTERED";
    public static final String KEY_CLIENT_NAME_FILTERED = "KEY_CLIENT_NAME_FILTERED";
    public static final String KEY_SINCE_DATE_FILTERED = "KEY_SINCE_DATE_FILTERED";
    public static final String KEY_UNTIL_DATE_FILTERED = "KEY_UNTIL_DATE_FILTERED";
    public static final String KEY_SINCE_AMOUNT_FILTERED = "KEY_SINCE_AMOUNT_FILTERED";
    public static final String KEY_UNTIL_AMOUNT_FILTERED = "KEY_UNTIL_AMOUNT_FILTERED";
    public static final String KEY_MOVEMENT_TYPE_FILTERED = "KEY_MOVEMENT_TYPE_FILTERED";

    /**
     * More filter keys that follow the same rule: the value is the name.
     */
    public static final String KEY_TENEDOR_FILTERED = "KEY_TENEDOR_FILTERED";
    public static final String KEY_GASTO_CODIGO_FILTERED = "KEY_GASTO_CODIGO_FILTERED";
    public static final String KEY_TIPO_GASTO_FILTERED = "KEY_TIPO_GASTO_FILTERED";
    public static final String KEY_TIPO_COMPROBANTE_FILTERED = "KEY_TIPO_COMPROBANTE_FILTERED";

    /**
     * Filter keys for identity and sales point. The values equal the names.
     */
    public static final String KEY_CUIT_RAZON_SOCIAL_FILTERED = "KEY_CUIT_RAZON_SOCIAL_FILTERED";
    public static final String KEY_CLIENT_CUIT_FILTERED = "KEY_CLIENT_CUIT_FILTERED";
    public static final String KEY_PUNTO_VENTA_FILTERED = "KEY_PUNTO_VENTA_FILTERED";

    /**
     * Receipt, company and payment-type filter keys.
     */
    public static final String KEY_RECEIPT_NUMBER_FILTERED = "KEY_RECEIPT_NUMBER_FILTERED";
    public static final String KEY_COMPANY_FILTERED = "KEY_COMPANY_FILTERED";
    public static final String KEY_PAYMENT_TYPE_FILTERED = "KEY_PAYMENT_TYPE_FILTERED";

    /**
     * A second set of filter keys. Each value contains _PRESU_, so it never equals its counterpart
     * in the earlier filter set.
     */
    public static final String KEY_ORDER_PRESU_FILTERED = "KEY_ORDER_PRESU_FILTERED";
    public static final String KEY_PERIOD_PRESU_FILTERED = "KEY_PERIOD_PRESU_FILTERED";
    public static final String KEY_SELLER_PRESU_FILTERED = "KEY_SELLER_PRESU_FILTERED";
    public static final String KEY_CLIENT_NAME_PRESU_FILTERED = "KEY_CLIENT_NAME_PRESU_FILTERED";
    public static final String KEY_SINCE_DATE_PRESU_FILTERED = "KEY_SINCE_DATE_PRESU_FILTERED";
    public static final String KEY_UNTIL_DATE_PRESU_FILTERED = "KEY_UNTIL_DATE_PRESU_FILTERED";
    public static final String KEY_SINCE_AMOUNT_PRESU_FILTERED = "KEY_SINCE_AMOUNT_PRESU_FILTERED";
    public static final String KEY_UNTIL_AMOUNT_PRESU_FILTERED = "KEY_UNTIL_AMOUNT_PRESU_FILTERED";

    /**
     * Key for a movement id. The value equals the name.
     */
    public static final String KEY_MOVIMIENTO_ID = "KEY_MOVIMIENTO_ID";

    /**
     * Two boolean-style state keys whose values equal their names.
     */
    public static final String KEY_READ_ONLY = "KEY_READ_ONLY";
    public static final String KEY_WAS_EDITED = "KEY_WAS_EDITED";

    /**
     * Four display texts shown in the client filter. The matching request values are the separate
     * PARAM_INACTIVOS_ constants.
     */
    public static final String SOLO_ACTIVOS = "ver solo clientes activos";
    public static final String INACTIVOS_60 = "ver solo clientes inactivos (60 dias)";
    public static final String INACTIVOS_90 = "ver solo clientes inactivos (90 dias)";
    public static final String INACTIVOS_180 = "ver solo clientes inactivos (120 dias)";

    /**
     * The key for a filter result. The value equals the name.
     */
    public static final String KEY_FILTER_RESULT = "KEY_FILTER_RESULT";

    /**
     * Two int codes, 0 and 1, for the two screen orientations.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;

    /**
     * Keys for order views. KEY_ORDER_IMAGES_2 has its own distinct value.
     */
    public static final String KEY_SHOW_QUOTATION = "KEY_SHOW_QUOTATION";
    public static final String KEY_ORDER_NOTES = "KEY_ORDER_NOTES";
    public static final String KEY_ORDER_IMAGES = "KEY_ORDER_IMAGES";
    public static final String KEY_ORDER_IMAGES_2 = "KEY_ORDER_IMAGES_2";
    public static final String KEY_ORDER_DETAIL = "KEY_ORDER_DETAIL";
    /**
     * The value drops the _GENERAL suffix from the name and is just KEY_CLIENT_NOTES.
     */
    public static final String KEY_CLIENT_NOTES_GENERAL = "KEY_CLIENT_NOTES";
    public static final String KEY_CLIENT_NOTES_SEGUIMIENTO = "KEY_CLIENT_NOTES_SEGUIMIENTO";
    /**
     * A second name for KEY_CLIENT_NOTES_GENERAL, so both hold the same text. Editing that
     * constant's value changes both.
     */
    public static final String KEY_CLIENT_NOTES = KEY_CLIENT_NOTES_GENERAL;
    /**
     * Commission keys spelled COMISSION in both names and values. They differ from the COMISION
     * spelling used elsewhere, so the texts never match each other.
     */
    public static final String KEY_COMISSION_DETAILS = "KEY_COMISSION_DETAILS";
    public static final String KEY_COMISSIONS = "KEY_COMISSIONS";
    public static final String KEY_COMISSION_PAYMENTS = "KEY_COMISSION_PAYMENTS";
    public static final String KEY_COMISSION_PAYMENTS_DETAIL = "KEY_COMISSION_PAYMENTS_DETAIL";
    public static final String KEY_COMISSION_PAYMENTS_PERIOD = "KEY_COMISSION_PAYMENTS_PERIOD";
    public static final String KEY_COMISSION_TOTAL_PAYMENTS = "KEY_COMISSION_TOTAL_PAYMENTS";
    public static final String KEY_COMISION_VENTAS_COBRO = "KEY_COMISION_VENTAS_COBRO";
    public static final String KEY_SIN_COMISION_VENTAS_COBRO = "KEY_SIN_COMISION_VENTAS_COBRO";
    public static final String KEY_TODO_COMISION_VENTAS_COBRO = "KEY_TODO_COMISION_VENTAS_COBRO";

    /**
     * Keys for HTML content, hashes and image data.
     */
    public static final String KEY_TMF_TYPE = "KEY_TMF_TYPE";
    public static final String KEY_HTML = "KEY_HTML";
    public static final String KEY_HASH = "KEY_HASH";
    public static final String KEY_IMAGE_URIS = "KEY_IMAGE_URIS";
    public static final String KEY_IMAGE_CACHE = "KEY_IMAGE_CACHE";
    public static final String KEY_IMAGE_POSITION = "KEY_IMAGE_POSITION";

    /**
     * Orientation and state keys. Their values are distinct from the int SCREEN_ORIENTATION_
     * codes.
     */
    public static final String KEY_SELECTED_ORIENTATION = "KEY_SELECTED_ORIENTATION";
    public static final String KEY_SCREEN_ORIENTATION = "KEY_SCREEN_ORIENTATION";
    public static final String KEY_ESTADO = "KEY_ESTADO";

    /**
     * An uppercase type label.
     */
    public static final String COMERCIAL_TYPE = "COMERCIAL";

    /**
     * REQUEST_CODE, ACTION_OPEN_PDF and ACTION_OPEN_FILES take 99, 100 and 101, just below the
     * REQUEST_ block, which starts at 102.
     */
    public static final int REQUEST_CODE = 99;
    public static final int ACTION_OPEN_PDF = 100;

    public static final int ACTION_OPEN_FILES = 101;

    /**
     * The key for a screen title. The titles themselves are the KEY_SCREEN_TITLE_ texts further
     * down.
     */
    public static final String KEY_SCREEN_TITLE = "KEY_SCREEN_TITLE";

    public static final String KEY_PRICE = "KEY_PRICE";
    public static final String KEY_TYPE_ORDER = "KEY_TYPE_ORDER";
    public static final String KEY_FROM = "KEY_FROM";
    public static final String KEY_ORDER_BY_FILTERED = "KEY_ORDER_BY_FILTERED";
    /**
     * Holds FILTER, without the KEY_ prefix of its name.
     */
    public static final String KEY_FILTER = "FILTER";

    /**
     * KEY_ORDER_ACTION_NEW is a distinct value with the same leading text as KEY_ORDER_ACTION.
     */
    public static final String KEY_ORDER_ACTION = "KEY_ORDER_ACTION";
    public static final String KEY_ORDER_ACTION_NEW = "KEY_ORDER_ACTION_NEW";

    /**
     * Order state and list keys.
     */
    public static final String KEY_IS_ORDER_CONFIRMED = "KEY_IS_ORDER_CONFIRMED";
    public static final String KEY_ORDERS = "KEY_ORDERS";

    /**
     * Stock and filter keys whose values equal their names.
     */
    public static final String KEY_STOCK = "KEY_STOCK";
    public static final String KEY_MEDIDA_FILTERED = "KEY_MEDIDA_FILTERED";
    public static final String KEY_CATEGORIE_FILTERED = "KEY_CATEGORIE_FILTERED";
    public static final String KEY_OPERACION_FILTERED = "KEY_OPERACION_FILTERED";
    public static final String KEY_COLOR_FILTERED = "KEY_COLOR_FILTERED";
    public static final String KEY_CLIENT_TYPE_FILTERED = "KEY_CLIENT_TYPE_FILTERED";
    /**
     * KEY_CLIENT_TYPE_ACTIVE and KEY_CLIENT_TYPE_INACTIVE are two distinct values, separate from
     * the KEY_CLIENT_TYPE_FILTERED key above them.
     */
    public static final String KEY_CLIENT_TYPE_ACTIVE = "KEY_CLIENT_TYPE_ACTIVE";
    public static final String KEY_CLIENT_TYPE_INACTIVE = "KEY_CLIENT_TYPE_INACTIVE";
    public static final String KEY_CLIENT_STATUS_FILTERED = "KEY_CLIENT_STATUS_FILTERED";
    public static final String KEY_SERIE_FILTERED = "KEY_SERIE_FILTERED";
    public static final String KEY_DISCONTINUO_FILTERED = "KEY_DISCONTINUO_FILTERED";
    public static final String KEY_STATE_FILTERED = "KEY_STATE_FILTERED";
    /**
     * Keys for currency, transport and configuration. KEY_TRANSPORT_EDITED, KEY_TRANSPORT_NEW and
     * KEY_TRANSPORT_DELETED are three distinct values.
     */
    public static final String KEY_CURRENCY_CASH = "KEY_CURRENCY_CASH";
    public static final String KEY_TRANSPORT = "KEY_TRANSPORT";
    public static final String KEY_TRANSPORTS = "KEY_TRANSPORTS";
    public static final String KEY_TRANSPORT_EDITED = "KEY_TRANSPORT_EDITED";
    public static final String KEY_TRANSPORT_NEW = "KEY_TRANSPORT_NEW";
    public static final String KEY_TRANSPORT_DELETED = "KEY_TRANSPORT_DELETED";
    public static final String KEY_CAJA_USUARIOS_PARAMETERS = "KEY_CAJA_USUARIOS_PARAMETERS";
    public static final String KEY_CONFIG_PARAMETERS = "KEY_CONFIG_PARAMETERS";
    public static final String KEY_BROADCAST_ALERTS = "KEY_BROADCAST_ALERTS";
    public static final String KEY_CONFIG_BOXES = "KEY_CONFIG_BOXES";
    public static final String KEY_LAST_CONFIG = "KEY_LAST_CONFIG";
    public static final String KEY_DATABASE = "KEY_DATABASE";
    public static final String KEY_CLASS_NAME = "KEY_CLASS_NAME";
    public static final String KEY_STOCK_MOVIMIENTO_RESPONSE = "KEY_STOCK_MOVIMIENTO_RESPONSE";
    public static final String KEY_CLIENTE_PAGOS_CHEQUE = "KEY_CLIENTE_PAGOS_CHEQUE";
    /**
     * Despite the KEY_ prefix, these six hold Spanish display titles with spaces and accents, not
     * key names.
     */
    public static final String KEY_SCREEN_TITLE_WITHOUT_CONFIRM = "Pedidos sin Confirmar";
    public static final String KEY_SCREEN_TITLE_PENDING_PAYMENTS = "Pedidos para Cobrar";
    public static final String KEY_SCREEN_TITLE_PENDING_ORDERS = "Pedidos a Entregar";
    public static final String KEY_SCREEN_TITLE_30_DAYS = "Pedidos 30 días";
    public static final String KEY_SCREEN_TITLE_60_DAYS = "Pedidos 60 días";
    public static final String KEY_SCREEN_TITLE_90_DAYS = "Pedidos 90 días";
    /**
     * Keys for timestamps of the last update check, relogin, call and PDF change. The values equal
     * the names.
     */
    public static final String KEY_LAST_CAN_UPDATE = "KEY_LAST_CAN_UPDATE";
    public static final String KEY_LAST_RELOGIN = "KEY_LAST_RELOGIN";
    public static final String KEY_LAST_CALL = "KEY_LAST_CALL";
    public static final String KEY_LAST_CHANGE_PDF = "KEY_LAST_CHANGE_PDF";

    /**
     * Ends with an underscore, so an id appended to it stays separated. For example, appending 42
     * gives PREFIX_PDF_PAYMENT_42.
     */
    public static final String PREFIX_PDF_PAYMENT = "PREFIX_PDF_PAYMENT_";
    /**
     * Unlike most prefixes here, these two have no trailing underscore, so appended text joins the
     * final word directly.
     */
    public static final String PREFIX_PDF_KEY = "PREFIX_PDF_KEY";
    public static final String PREFIX_BITMAP_KEY = "PREFIX_BITMAP_KEY";
    public static final String PREFIX_PDF_CHEQUEDETALLEANDEDIT = "PREFIX_PDF_CHEQUEDETALLEANDEDIT_";
    public static final String PREFIX_PDF_REMITODETALLEANDEDIT = "PREFIX_PDF_REMITODETALLEANDEDIT_";
    public static final String PREFIX_PDF_PAGODETALLEANDEDIT = "PREFIX_PDF_PAGODETALLEANDEDIT_";
    /**
     * The value is PREFIX_PDF_RECIBODETALLE_, which is shorter than the name. The stored prefix
     * follows the value.
     */
    public static final String PREFIX_PDF_RECIBODETALLEANDEDIT = "PREFIX_PDF_RECIBODETALLE_";
    public static final String PREFIX_PDF_NOINVOICEDETAILANDEDIT = "PREFIX_PDF_NOINVOICEDETAILANDEDIT_";
    public static final String PREFIX_PDF_INVOICEDETAILANDEDIT = "PREFIX_PDF_INVOICEDETAILANDEDIT_";
    public static final String PREFIX_PDF_FACTURADELPEDIDO = "PREFIX_PDF_FACTURADELPEDIDO_";
    /**
     * Three prefixes with a trailing underscore. It keeps the FRENTE one from being a prefix of
     * the other two, because after FRENTE it continues with an underscore while they continue with
     * D or B.
     */
    public static final String PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO = "PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_";
    public static final String PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE = "PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_";
    public static final String PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO = "PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_";

    /**
     * Lowercase file name prefixes ending in an underscore, one for each price list.
     */
    public static final String PDF_PRICES_LIST_TELAS = "precios_telas_";
    public static final String PDF_PRICES_LIST_HERRAJES = "precios_herrajes_";

    /**
     * Filter names whose values equal their names.
     */
    public static final String FILTER_SELLER = "FILTER_SELLER";
    public static final String FILTER_DELIVERY_TYPE = "FILTER_DELIVERY_TYPE";
    /**
     * Client and seller keys. The values equal the names.
     */
    public static final String KEY_VENDEDOR = "KEY_VENDEDOR";
    public static final String KEY_CLIENTE_NUEVO = "KEY_CLIENTE_NUEVO";
    public static final String KEY_SALES = "KEY_SALES";
    public static final String KEY_CLIENTE = "KEY_CLIENTE";
    public static final String KEY_CLIENTS = "KEY_CLIENTS";
    public static final String KEY_CLIENTS_FLAG = "KEY_CLIENTS_FLAG";
    public static final String KEY_CLIENTS_FLAG_BIG_SIZE = "KEY_CLIENTS_FLAG_BIG_SIZE";
    public static final String CLIENTES_VENDEDOR_KEY = "CLIENTES_VENDEDOR_KEY";
    public static final String KEY_RISK_CLIENTS = "KEY_RISK_CLIENTS";
    public static final String KEY_CLIENTS_PRICES = "KEY_CLIENTS_PRICES";
    public static final String KEY_CLIENT_PRICES = "KEY_CLIENT_PRICES";
    public static final String KEY_CLIENT_PRICE = "KEY_CLIENT_PRICE";
    public static final String KEY_CONTACTO = "KEY_CONTACTO";
    public static final String KEY_CONTACTOS = "KEY_CONTACTOS";

    /**
     * PARAM_ALERTA is a lowercase parameter value among the KEY_ names around it.
     */
    public static final String PARAM_ALERTA = "alerta";
    public static final String KEY_CUIT = "KEY_CUIT";
    public static final String KEY_NEW_ALERT = "KEY_NEW_ALERT";
    public static final String KEY_NEW_ALERT_COUNT = "KEY_NEW_ALERT_COUNT";

    /**
     * Alert keys whose values equal their names.
     */
    public static final String KEY_NEW_MESSAGE_ALERT = "KEY_NEW_MESSAGE_ALERT";
    public static final String KEY_NEW_NOTIFICATION_ALERT = "KEY_NEW_NOTIFICATION_ALERT";

    /**
     * The key under which a record count is kept. The request parameters are PARAM_RECORD_START
     * and PARAM_RECORD_COUNT.
     */
    public static final String KEY_RECORD_COUNT = "KEY_RECORD_COUNT";

    /**
     * Order, payment and stock keys. KEY_DELIVERY alone holds a value without the KEY_ prefix,
     * DELIVERY.
     */
    public static final String KEY_PEDIDO_ID = "KEY_PEDIDO_ID";
    public static final String KEY_PEDIDO_DETALLE = "KEY_PEDIDO_DETALLE";
    public static final String KEY_CLIENTE_PAGOS = "KEY_CLIENTE_PAGOS";
    public static final String KEY_PAYMENT = "KEY_PAYMENT";
    public static final String KEY_PAYMENTS = "KEY_PAYMENTS";
    public static final String KEY_PAYMENT_TYPE = "KEY_PAYMENT_TYPE";
    public static final String KEY_PAYMENT_COMPLETED = "KEY_PAYMENT_COMPLETED";
    public static final String KEY_PENDING_PAYMENTS = "KEY_PENDING_PAYMENTS";
    public static final String KEY_FAST_PAYMENT = "KEY_FAST_PAYMENT";
    public static final String KEY_RECEIPTS = "KEY_RECEIPTS";
    public static final String KEY_RECEIPT = "KEY_RECEIPT";
    public static final String KEY_DELIVERY = "DELIVERY";
    public static final String KEY_DELIVERIES = "KEY_DELIVERIES";
    public static final String KEY_REMITO = "KEY_REMITO";
    public static final String KEY_REMITOS = "KEY_REMITOS";
    public static final String KEY_REMITO_JSON = "KEY_REMITO_JSON";
    public static final String KEY_STOCK_MOVIMIENTO = "KEY_STOCK_MOVIMIENTO";
    public static final String KEY_STOCK_MOVIMIENTOS = "KEY_STOCK_MOVIMIENTOS";
    public static final String KEY_CODIGO_UNICO = "KEY_CODIGO_UNICO";
    public static final String KEY_CODIGO_PRODUCTO = "KEY_CODIGO_PRODUCTO";
    public static final String KEY_STOCK_REAL = "KEY_STOCK_REAL";
    public static final String KEY_STOCK_DISPONIBLE = "KEY_STOCK_DISPONIBLE";
    public static final String KEY_SOLO_STOCK = "KEY_SOLO_STOCK";
    public static final String KEY_DELETED_PRODUCT = "KEY_DELETED_PRODUCT";
    public static final String KEY_STOCK_RESERVADO = "KEY_STOCK_RESERVADO";
    public static final String KEY_STOCK_CATEGORIAS = "KEY_STOCK_CATEGORIAS";
    public static final String KEY_STOCK_CATEGORIA = "KEY_STOCK_CATEGORIA";
    public static final String KEY_STOCK_GENERAL = "KEY_STOCK_GENERAL";
    public static final String KEY_STOCK_DESCRIPCION = "KEY_STOCK_DESCRIPCION";
    public static final String KEY_STOCK_CODIGO_UNICO = "KEY_STOCK_CODIGO_UNICO";

    /**
     * Date range keys in pairs, with DESDE for the start and HASTA for the end. Their lowercase
     * parameter counterparts are the PARAM_FECHA_ constants.
     */
    public static final String KEY_FECHA_CONFIRMADO_DESDE = "KEY_FECHA_CONFIRMADO_DESDE";
    public static final String KEY_FECHA_CONFIRMADO_HASTA = "KEY_FECHA_CONFIRMADO_HASTA";
    public static final String KEY_FECHA_ENTREGA_DESDE = "KEY_FECHA_ENTREGA_DESDE";
    public static final String KEY_FECHA_ENTREGA_HASTA = "KEY_FECHA_ENTREGA_HASTA";
    public static final String KEY_FECHA_DESDE = "KEY_FECHA_DESDE";
    public static final String KEY_FECHA_HASTA = "KEY_FECHA_HASTA";

    /**
     * Flags stored as the text "0" or "1", not as booleans or ints. A value read as an int must be
     * turned back into a string before it is compared with these.
     */
    public static final String PEDIDO_NO_CONFIRMADO = "0";
    public static final String PEDIDO_CONFIRMADO = "1";
    public static final String PEDIDO_NO_ENTREGADO = "0";
    public static final String PEDIDO_ENTREGADO = "1";

    /**
     * Request parameter names in lowercase snake case. Several values differ from the names:
     * PARAM_USER holds usuario, and PARAM_CC holds cuenta_corriente.
     */
    public static final String PARAM_USER = "usuario";
    public static final String PARAM_USER_MOVEMENT = "usuario_movimiento";
    public static final String PARAM_PASSWD = "password";
    public static final String PARAM_SYSTEM = "sistema";
    public static final String PARAM_CLIENTE_NOMBRE = "cliente_nombre";
    public static final String PARAM_APELLIDO = "apellido";
    public static final String PARAM_NOMBRE = "nombre";
    public static final String PARAM_RAZON_SOCIAL = "razon_social";
    public static final String PARAM_CUIT = "cuit";
    public static final String PARAM_MONEDA = "moneda";
    public static final String PARAM_OPERACION = "operacion";
    public static final String PARAM_CUENTA = "cuenta";
    public static final String PARAM_CC = "cuenta_corriente";
    public static final String PARAM_BANCO = "banco";
    public static final String PARAM_NUMERO = "numero";
    public static final String PARAM_SERIE = "serie";
    public static final String PARAM_HASH = "hash";
    public static final String PARAM_PAGO_ID = "pago_id";
    public static final String PARAM_CAJA_ID = "caja_id";
    public static final String PARAM_CHEQUE_ID = "cheque_id";
    public static final String PARAM_TIPO = "tipo";
    public static final String PARAM_TIPO_MOVIMIENTO = "tipo_movimiento";
    public static final String PARAM_TIPO_PAGO = "tipo_pago";
    public static final String PARAM_CODIGO_OPERACION = "codigo_operacion";
    public static final String PARAM_CAJA_ORIGEN = "caja_origen";
    public static final String PARAM_CAJA_DESTINO = "caja_destino";
    public static final String PARAM_DESCUENTO = "descuento";
    public static final String PARAM_TENEDOR = "tenedor";
    public static final String PARAM_POSEEDOR = "poseedor";
    public static final String PARAM_PROVEEDOR = "proveedor";
    /**
     * PARAM_NRO_COMPROBANTE holds numero_comprobante, longer than the plain comprobante of
     * PARAM_COMPROBANTE.
     */
    public static final String PARAM_NRO_COMPROBANTE = "numero_comprobante";
    public static final String PARAM_COMPROBANTE = "comprobante";
    public static final String PARAM_PUNTO_VENTA = "punto_venta";
    public static final String PARAM_COMPRA_ID = "compra_id";
    public static final String PARAM_MONTO = "monto";
    public static final String PARAM_MONTO_DESDE = "monto_desde";
    public static final String PARAM_MONTO_HASTA = "monto_hasta";
    public static final String PARAM_MONTO_USD = "monto_usd";
    public static final String PARAM_IVA2 = "iva2";
    public static final String PARAM_CORTINAS = "cortinas";
    public static final String PARAM_MUESTRAS = "muestras";
    public static final String PARAM_FIJO = "fijo";
    public static final String PARAM_TELAS = "telas";
    public static final String PARAM_HERRAJES = "herrajes";
    public static final String PARAM_NETO = "neto";
    public static final String PARAM_NO_GRAVADO = "no_gravado";
    public static final String PARAM_IVA = "iva";
    public static final String PARAM_TOTAL = "total";
    public static final String PARAM_FECHA = "fecha";
    public static final String PARAM_FECHA_EMISION = "fecha_emision";
    public static final String PARAM_FECHA_PAGO = "fecha_pago";
    public static final String PARAM_ID = "id";
    public static final String PARAM_TIPO_COMPROBANTE = "tipo_comprobante";
    public static final String PARAM_DESCRIPCION = "descripcion";
    public static final String PARAM_TIPO_LISTADO = "tipo_listado";
    public static final String PARAM_LISTADO = "listado";
    public static final String PARAM_FECHA_DESDE = "fecha_desde";
    public static final String PARAM_FECHA_HASTA = "fecha_hasta";
    public static final String PARAM_FECHA_CONFIRMADO_DESDE = "fecha_confirmado_desde";
    public static final String PARAM_FECHA_CONFIRMADO_HASTA = "fecha_confirmado_hasta";
    public static final String PARAM_FECHA_ENTREGA_DESDE = "fecha_entrega_desde";
    public static final String PARAM_FECHA_ENTREGA_HASTA = "fecha_entrega_hasta";
    public static final String PARAM_LUGAR = "lugar";
    public static final String PARAM_IIBB = "iibb";
    public static final String PARAM_VENDEDOR_TODOS = "Todos";
    public static final String PARAM_PEDIDO = "pedido";
    public static final String PARAM_PEDIDO_ARMADO = "armado";
    public static final String PARAM_PEDIDO_ENTREGADO = "entregado";
    public static final String PARAM_PEDIDO_CONFIRMADO = "confirmado";
    public static final String PARAM_KEY_USUARIO_ALTA = "usuario_alta";
    public static final String PARAM_ESTADO = "estado";
    /**
     * These state values are display texts with spaces and capital letters, unlike the snake-case
     * parameter names around them.
     */
    public static final String PARAM_ESTADO_ENTREGA_SIN_COBRAR = "Sin Cobrar";
    public static final String PARAM_ESTADO_ENTREGA_COBRADO = "Cobrado";
    public static final String PARAM_ESTADO_ENTREGA_PENDIENTE = "Entrega Pendiente";
    public static final String PARAM_ESTADO_ENTREGA_SIN_VERIFICAR = "Sin Verificar";
    public static final String PARAM_ESTADO_SIN_CONFIRMAR = "Sin Confirmar";
    public static final String PARAM_ORDER_PENDING_PAYMENT = "Pago Pendiente";
    public static final String PARAM_ENTREGAS = "entregas";
    public static final String PARAM_TIPO_VENTA = "tipo_venta";
    public static final String PARAM_TIPO_ORDER = "tipo_pedido";
    /**
     * PARAM_ORDEN and PARAM_ORDEN_POR are two distinct parameters, orden and ordenar_por.
     */
    public static final String PARAM_ORDEN = "orden";
    public static final String PARAM_ORDEN_POR = "ordenar_por";
    public static final String PARAM_CLIENTE = "cliente";
    public static final String PARAM_CLIENTE_CUIT = "cliente_cuit";
    public static final String PARAM_CLIENTE_ID = "cliente_id";
    public static final String PARAM_DEVOLUCION = "devolucion";
    /**
     * The value is cheques_listado, spelled differently from the constant name.
     */
    public static final String PARAM_CHEQUEST_LISTADO = "cheques_listado";
    public static final String PARAM_CHEQUES_MONTO = "cheques_monto";
    public static final String PARAM_FECHA_COBRO_DESDE = "fecha_cobro_desde";
    public static final String PARAM_FECHA_COBRO_HASTA = "fecha_cobro_hasta";
    /**
     * A paging pair giving the first record and the number of records. PAGED holds the usual
     * count, "50".
     */
    public static final String PARAM_RECORD_START = "record_start";
    public static final String PARAM_RECORD_COUNT = "record_count";
    /**
     * The message parameter values are Spanish words that differ from the English names: titulo,
     * texto and para.
     */
    public static final String PARAM_MESSAGE_SUBJECT = "titulo";
    public static final String PARAM_MESSAGE_BODY = "texto";
    public static final String PARAM_MESSAGE_TO = "para";
    public static final String PARAM_AVISOS = "avisos";
    public static final String PARAM_LEIDO = "leido";
    public static final String PARAM_MES = "mes";
    public static final String PARAM_ANIO = "anio";
    public static final String PARAM_DIRECCION = "direccion";
    public static final String PARAM_DIRECCION_ENTREGA = "direccion_entrega";
    public static final String PARAM_TELEFONO = "telefono";
    public static final String PARAM_CELULAR = "celular";
    public static final String PARAM_CONTACTO = "contacto";
    public static final String PARAM_PRECIO = "precio";
    public static final String PARAM_CANTIDAD = "cantidad";
    public static final String PARAM_STOCK = "stock";

    public static final String PARAM_CODIGO = "codigo";


    /**
     * The value is impreso, not a form of the name.
     */
    public static final String PARAM_PEDIDO_IMPRESO = "impreso";

    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_CARGO = "cargo";
    public static final String PARAM_GRUPO = "grupo";
    public static final String PARAM_EMPRESA = "empresa";
    public static final String PARAM_ADMINISTRACION = "administracion";
    public static final String PARAM_FACTURACION = "facturacion";
    public static final String PARAM_REPRESENTANTE_NOMBRE = "representante_nombre";
    public static final String PARAM_REPRESENTANTE_DNI = "representante_dni";
    public static final String PARAM_EFECTIVO = "efectivo";
    public static final String PARAM_COMISION = "comision";
    public static final String PARAM_PERIOD = "periodo";
    public static final String PARAM_MINORISTA = "minorista";
    public static final String PARAM_MAYORISTA = "mayorista";
    /**
     * These two hold a _c3 suffix rather than the word descuento that their names contain.
     */
    public static final String PARAM_MAYORISTA_DESCUENTO = "mayorista_c3";
    public static final String PARAM_CONVENIO = "convenio";
    public static final String PARAM_CONVENIO_DESCUENTO = "convenio_c3";
    public static final String PARAM_SOLO_SEMAFORO = "solo_semaforo";
    public static final String PARAM_SOLO_STOCK = "solo_stock";
    public static final String PARAM_SUCURSAL = "sucursal";
    public static final String PARAM_TRANSPORTE_ID = "transporte_id";
    public static final String PARAM_PEDIDO_ID = "pedido_id";
    /**
     * The request counterparts of the INACTIVOS_ display texts. The values are compact, with no
     * spaces.
     */
    public static final String PARAM_INACTIVOS_60 = "inactivos60";
    public static final String PARAM_INACTIVOS_90 = "inactivos90";
    public static final String PARAM_INACTIVOS_180 = "inactivos180";

    /**
     * Two flags that limit the results to a single category.
     */
    public static final String PARAM_SOLO_TELAS = "solo_telas";
    public static final String PARAM_SOLO_HERRAJES = "solo_herrajes";

    public static final String PARAM_VENDEDOR = "vendedor";

    public static final String PARAM_FORMA_PAGO = "forma_pago";

    public static final String PARAM_FORMA_ENTREGA = "forma_entrega";
    public static final String PARAM_PRESUPUESTO = "presupuesto";
    public static final String PARAM_PRESUPUESTO_ID = "presupuesto_id";
    public static final String PARAM_COTIZACION_DOLAR = "cotizacion_dolar";


    /**
     * Four photo type values: one general and three for specific sides or documents of a rejected
     * check.
     */
    public static final String PARAM_FOTO_CHEQUE_TIPO = "cheque_imagen";
    public static final String PARAM_FOTO_CHEQUE_TIPO_FRENTE = "cheque_rechazado_frente";
    public static final String PARAM_FOTO_CHEQUE_TIPO_DORSO = "cheque_rechazado_dorso";
    public static final String PARAM_FOTO_CHEQUE_TIPO_RECH = "cheque_rechazado_banco";

    /**
     * Lowercase base64, used as a parameter name.
     */
    public static final String PARAM_BASE_64 = "base64";

    /**
     * An int application id. It is a compile-time constant, so a change only reaches other classes
     * when they are recompiled.
     */
    public static final int APP_ID = 2;

    /**
     * Product and listing parameter names in lowercase snake case.
     */
    public static final String PARAM_DETALLE = "detalle";
    public static final String PARAM_CODIGO_PRODUCTO = "codigo_producto";
    public static final String PARAM_CODIGO_UNICO = "codigo_unico";
    public static final String PARAM_CATEGORIA = "categoria";
    public static final String PARAM_CATEGORIAS = "categorias";
    public static final String PARAM_DESCRIPCION_USO = "descripcion_uso";
    public static final String PARAM_COMENTARIOS = "comentarios";
    public static final String PARAM_TIPO_PRECIO = "tipo_precio";
    public static final String PARAM_DISCONTINUO = "discontinuo";
    public static final String PARAM_DISCONTINUOS = "discontinuos";
    public static final String PARAM_VERTICALES = "verticales";
    public static final String PARAM_DECORATIVAS = "decorativas";
    public static final String PARAM_BUSQUEDA = "busqueda";
    public static final String PARAM_LISTADO_DE_CATEGORIA = "listado_de_categoria";
    public static final String PARAM_LISTADO_DE_CODIGO_UNICO = "listado_de_codigo_unico";
    public static final String PARAM_DOLARES = "dolares";
    public static final String PARAM_DOLARES_DESDE = "dolares_desde";
    public static final String PARAM_DOLARES_HASTA = "dolares_hasta";
    /**
     * The two alternative values completo and simple for the listing type.
     */
    public static final String PARAM_TIPO_LISTADO_COMPLETO = "completo";
    public static final String PARAM_TIPO_LISTADO_SIMPLE = "simple";
    /**
     * Parameter names for attached PDF documents.
     */
    public static final String PARAM_PDF = "pdf";
    public static final String PARAM_COMPRA_PDF = "compra_pdf";

    /**
     * Expense and delivery note document parameters.
     */
    public static final String PARAM_GASTO_PDF = "gasto_pdf";
    public static final String PARAM_REMITO_PDF = "remito_pdf";
    public static final String PARAM_REMITO_ID = "remito_id";

    public static final String PARAM_IMAGE = "imagen";

    /**
     * Expense parameters, each with the gasto_ prefix.
     */
    public static final String PARAM_GASTO_ID = "gasto_id";
    public static final String PARAM_GASTO_TIPO = "gasto_tipo";
    public static final String PARAM_GASTO_USUARIO = "gasto_usuario";
    public static final String PARAM_GASTO_CODIGO = "gasto_codigo";

    public static final String PARAM_NOMBRE_CORTO = "nombre_corto";


    /**
     * PARAM_EMAILS and PARAM_EMAIL_DEBUG are two distinct parameters. PARAM_EMAIL holds the
     * singular form.
     */
    public static final String PARAM_EMAILS = "emails";

    public static final String PARAM_EMAIL_DEBUG = "email_debug";


    public static final String PARAM_MESES = "meses";


    /**
     * Version, app name and database parameters.
     */
    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_APP_NAME = "app_name";

    public static final String PARAM_DATABASE = "database";

    /**
     * Request codes from 102 to 161, with REQUEST_REMITOS_ALL at 162 declared out of order. All
     * are distinct and none collides with 99, 100 or 101, so the next unused value is 163.
     */
    public static final int REQUEST_PAYMENT = 102;
    public static final int REQUEST_REMITO = 103;
    public static final int REQUEST_PEDIDO_DETALLE = 104;
    public static final int REQUEST_CLIENTE_MODIFICAR = 105;
    public static final int REQUEST_CLIENTE_DETALLE = 106;
    public static final int REQUEST_ALTA_PRODUCTO = 107;
    public static final int REQUEST_ALTA_PEDIDO = 108;
    public static final int REQUEST_FILTER = 109;
    public static final int REQUEST_ALTA_CLIENTE = 110;
    public static final int REQUEST_QR_LOGIN = 111;
    public static final int REQUEST_ALTA_PRESUPUESTO_PRODUCTO = 112;
    public static final int REQUEST_EDICION_PRESUPUESTO_PRODUCTO = 113;
    public static final int REQUEST_FILTER_CAJA = 114;
    public static final int REQUEST_CAJA_DETALLE = 115;
    public static final int REQUEST_EDICION_PRODUCTO = 116;
    public static final int REQUEST_FILTER_CHEQUES = 117;
    public static final int REQUEST_EDICION_CHEQUE = 118;
    public static final int REQUEST_CLENTE_PRECIO_ALTA = 119;
    public static final int REQUEST_CLENTE_PRECIO_EDICION = 120;
    public static final int REQUEST_CLENTE_PRECIOS = 121;
    public static final int REQUEST_CLENTE_PAGOS = 122;
    public static final int REQUEST_PAYMENT_EDIT = 123;
    public static final int REQUEST_PAGO_EDICION = 124;
    public static final int REQUEST_PAGO_DETALLE = 125;
    public static final int REQUEST_FILTER_COMPRAS = 126;
    public static final int REQUEST_PAYMENT_NO_INVOICE_EDIT = 127;
    public static final int REQUEST_CHEQUE_DETALLE = 128;
    public static final int REQUEST_FILTER_PAGOS_CHEQUE = 129;
    public static final int REQUEST_INVOICE_DETAIL = 130;
    public static final int REQUEST_BUDGET_DETAIL = 131;
    public static final int REQUEST_NO_INVOICE_DETAIL = 132;
    public static final int REQUEST_FILTER_GASTOS = 133;
    public static final int REQUEST_RECIBO_DETALLE = 134;
    public static final int REQUEST_ALTA_RECIBO = 135;
    public static final int REQUEST_EDICION_RECIBO = 136;
    public static final int REQUEST_CLENTE_PAGO_BANCO = 137;
    public static final int REQUEST_CONTACTO_ALTA = 138;
    public static final int REQUEST_FILTER_RECIBO = 139;
    public static final int REQUEST_CONTACTO_EDICION = 140;
    public static final int REQUEST_CONTACTO_DETALLE = 141;
    public static final int REQUEST_FILTER_CLIENTE = 142;
    public static final int REQUEST_FILTER_CLIENTE_PRECIOS = 143;
    public static final int REQUEST_ALTA_STOCK = 144;
    public static final int REQUEST_ADMIN_STOCK = 145;
    public static final int REQUEST_INVOICE_EDIT = 146;
    public static final int REQUEST_REMITO_DETALLE = 147;
    public static final int REQUEST_REMITO_EDIT = 148;
    /**
     * Takes 162, one past the last code of this block, although it sits between 148 and 149.
     */
    public static final int REQUEST_REMITOS_ALL = 162;
    public static final int REQUEST_CLIENTE_TRANSPORTE_ALTA = 149;
    public static final int REQUEST_CLIENTE_TRANSPORTE_EDICION = 150;
    public static final int REQUEST_CLIENTE_TRANSPORTE_ABM = 151;
    public static final int REQUEST_FILTER_REMITO = 152;
    public static final int REQUEST_SCAN_IMAGE = 153;
    public static final int REQUEST_MANAGE_NOTES = 154;
    public static final int REQUEST_FULL_SCREEN_PDF_MEMORY = 155;
    public static final int REQUEST_SCAN_REJECTED_IMAGE = 156;
    public static final int REQUEST_CLIENTES = 157;
    public static final int REQUEST_DETALLE_VENTAS = 158;
    public static final int REQUEST_STOCK = 159;

    /**
     * The last two codes in sequence, one for each price list.
     */
    public static final int REQUEST_PRICES_LIST_HERRAJES = 160;
    public static final int REQUEST_PRICES_LIST_TELAS = 161;

    // Picks the file server that matches the configured API server
    public static String getURLPdf() {
        // Starts from the default base, so a server name that matches neither check falls through
        // to PDF_URL_DEFAULT.
        String result = PDF_URL_DEFAULT;
        // Must return a non-null value, because compareToIgnoreCase is called on it. A null would
        // throw NullPointerException, and during class initialization that surfaces as
        // ExceptionInInitializerError on the first use of a non-constant field of Constantes.
        String servidor = Service.getWSApi();

        // compareToIgnoreCase returns 0 exactly when the two strings are equal ignoring case, so a
        // server name reported in different letter case still matches.
        if (servidor.compareToIgnoreCase(Service.WS_API_AMAZON) == 0) {
            result = Constantes.PDF_URL_AMAZON;
        }
        // Not an else-if, so both checks always run. When both names match, the Google base
        // overwrites the Amazon one.
        if (servidor.compareToIgnoreCase(Service.WS_API_GOOGLE) == 0) {
            result = Constantes.PDF_URL_GOOGLE;
        }
        // Each call reads Service.getWSApi() again. Calling this method directly can therefore
        // return a different base than PDF_URL, which keeps the value from class initialization.
        return result;

    }
}
