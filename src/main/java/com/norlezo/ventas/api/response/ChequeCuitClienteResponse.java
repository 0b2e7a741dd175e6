package com.norlezo.ventas.api.response;

/**
 * Answer of the cheque-by-client-CUIT lookup. No caller reads any of its values.
 */
public class ChequeCuitClienteResponse {
}
