/*
 * Describes one product's stock entry, mixing a long id, five int fields and sixteen string
 * fields, and can be passed between Android components as a Parcelable. Three plain constructors
 * cover different uses: empty, title only, or a unique code with a quantity. Each leaves every
 * other field at its Java default. CREATOR rebuilds an instance through the Parcel constructor and
 * readFromParcel, which must consume values in exactly the order and types that writeToParcel
 * emits. Both methods follow the field declaration order, so a new field keeps them aligned if it
 * is added at the same place in each.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Stock implements Parcelable {

    private long id;
    private String codigo_producto;
    private String codigo_unico;
    private String titulo;
    private String categoria;
    /**
     * categoria_id is an int while categoria_superior_id below is a String. The parcel methods
     * pair writeInt/readInt for the first and writeString/readString for the second, and these
     * pairings must match.
     */
    private int categoria_id;
    private String categoria_superior;
    private String categoria_superior_id;
    private String medida;
    /**
     * The quantity is held as an int here, while the reserved and available quantities are
     * strings.
     */
    private int stock;
    private String stock_reservado;
    private String stock_disponible;
    private String stock_disponible_color;
    private String stock_reservado_color;
    /**
     * minimo, pedir and activo are ints and stay 0 when never set.
     */
    private int minimo;
    private int pedir;
    private int activo;
    private String semaforo;

    private String sin_stock;

    private String cuadro_codigo;
    private String cuadro_titulo;
    private String background;

    public Stock() {
    }

    /**
     * Sets only titulo; id and the ints stay 0 and the other strings stay null.
     */
    public Stock(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Example: new Stock("A1", 5) has codigo_unico "A1", stock 5, id 0, the other ints 0 and every
     * other string null.
     */
    public Stock(String codigo_unico, int stock) {
        this.codigo_unico = codigo_unico;
        this.stock = stock;
    }

    /**
     * Android looks this field up by name; newArray returns a null-filled array of the given
     * length.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };

    /**
     * Assumes the parcel is positioned at data written by writeToParcel.
     */
    public Stock(Parcel parcel) {

        readFromParcel(parcel);
    }


    /**
     * No file descriptors are written, so this is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Emits twenty-two values: the long id first, then strings and ints interleaved exactly as
     * declared. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(this.id);
        parcel.writeString(this.codigo_producto);
        parcel.writeString(this.codigo_unico);
        parcel.writeString(this.titulo);
        parcel.writeString(this.categoria);
        parcel.writeInt(this.categoria_id);
        parcel.writeString(this.categoria_superior);
        parcel.writeString(this.categoria_superior_id);
        parcel.writeString(this.medida);
        parcel.writeInt(this.stock);
        parcel.writeString(this.stock_reservado);
        parcel.writeString(this.stock_disponible);
        parcel.writeString(this.stock_disponible_color);
        parcel.writeString(this.stock_reservado_color);
        parcel.writeInt(this.minimo);
        parcel.writeInt(this.pedir);
        parcel.writeInt(this.activo);
        parcel.writeString(this.semaforo);
        parcel.writeString(this.sin_stock);
        parcel.writeString(this.cuadro_codigo);
        parcel.writeString(this.cuadro_titulo);
        parcel.writeString(this.background);

    }

    /**
     * Each read must have the same type as the matching write. Reading an int where a string was
     * written would misalign every later value, so changing any field's type has to be done in
     * both methods.
     */
    private void readFromParcel(Parcel parcel) {

        this.id = parcel.readLong();
        this.codigo_producto = parcel.readString();
        this.codigo_unico = parcel.readString();
        this.titulo = parcel.readString();
        this.categoria = parcel.readString();
        this.categoria_id = parcel.readInt();
        this.categoria_superior = parcel.readString();
        this.categoria_superior_id = parcel.readString();
        this.medida = parcel.readString();
        this.stock = parcel.readInt();
        this.stock_reservado = parcel.readString();
        this.stock_disponible = parcel.readString();
        this.stock_disponible_color = parcel.readString();
        this.stock_reservado_color = parcel.readString();
        this.minimo = parcel.readInt();
        this.pedir = parcel.readInt();
        this.activo = parcel.readInt();
        this.semaforo = parcel.readString();
        this.sin_stock = parcel.readString();
        this.cuadro_codigo = parcel.readString();
        this.cuadro_titulo = parcel.readString();
        this.background = parcel.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    public void setCodigo_unico(String codigo_unico) {
        this.codigo_unico = codigo_unico;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public int getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(int categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCategoria_superior() {
        return categoria_superior;
    }

    public void setCategoria_superior(String categoria_superior) {
        this.categoria_superior = categoria_superior;
    }

    public String getCategoria_superior_id() {
        return categoria_superior_id;
    }

    public void setCategoria_superior_id(String categoria_superior_id) {
        this.categoria_superior_id = categoria_superior_id;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getStock_reservado() {
        return stock_reservado;
    }

    public void setStock_reservado(String stock_reservado) {
        this.stock_reservado = stock_reservado;
    }

    public String getStock_disponible() {
        return stock_disponible;
    }

    public void setStock_disponible(String stock_disponible) {
        this.stock_disponible = stock_disponible;
    }

    public String getStock_disponible_color() {
        return stock_disponible_color;
    }

    public void setStock_disponible_color(String stock_disponible_color) {
        this.stock_disponible_color = stock_disponible_color;
    }

    public String getStock_reservado_color() {
        return stock_reservado_color;
    }

    public void setStock_reservado_color(String stock_reservado_color) {
        this.stock_reservado_color = stock_reservado_color;
    }

    public int getMinimo() {
        return minimo;
    }

    public void setMinimo(int minimo) {
        this.minimo = minimo;
    }

    public int getPedir() {
        return pedir;
    }

    public void setPedir(int pedir) {
        this.pedir = pedir;
    }

    public int getActivo() {
        return activo;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }

    public String getSemaforo() {
        return semaforo;
    }

    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getSin_stock() {
        return sin_stock;
    }

    public void setSin_stock(String sin_stock) {
        this.sin_stock = sin_stock;
    }

    public String getCuadro_codigo() {
        return cuadro_codigo;
    }

    public void setCuadro_codigo(String cuadro_codigo) {
        this.cuadro_codigo = cuadro_codigo;
    }

    public String getCuadro_titulo() {
        return cuadro_titulo;
    }

    public void setCuadro_titulo(String cuadro_titulo) {
        this.cuadro_titulo = cuadro_titulo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
