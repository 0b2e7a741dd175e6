package com.norlezo.ventas.api.response;

/**
 * Result of sending an order or receipt by e-mail, with the server's message.
 */
public class PedidoSendEmailResponse {

    private String sendmail;
    private String mensaje;

    public String getSendmail() {
        return sendmail;
    }

    public String getMensaje() {
        return mensaje;
    }
}
