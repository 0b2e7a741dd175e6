/*
 * Carries one account record that Android can flatten into a Parcel and rebuild, for example when
 * it is passed in an Intent or Bundle. The fields are public and also have getter and setter
 * pairs, so both routes change the same state. CREATOR calls the Parcel constructor, which
 * delegates to readFromParcel. That method must read the same fields in the same order and with
 * the same types that writeToParcel writes; a mismatch shifts every later value into the wrong
 * field.
 */
package com.norlezo.ventas.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    /**
     * There are seventeen public fields: thirteen String and four int. The ints read 0 and the
     * Strings null until assigned.
     */
    public String id;
    public String error;
    public String usuario;
    public String password;
    public String nombre;
    public String email;
    public String email_externo;
    public String telefono;
    public String caja_default;
    public String last_login;
    public String last_action;
    /**
     * The parcel order follows the declaration order: eleven strings, then these four ints, then
     * imagen and tenedor_default.
     */
    public int vendedor;
    public int admin;
    public int deposito;
    public int contable;
    public String imagen;
    public String tenedor_default;

    /**
     * Leaves every field at its default, which is 0 or null.
     */
    public User(){}
    /**
     * Fills only usuario and password; the other fifteen fields stay null or 0. Null strings are
     * written to the parcel and read back as null.
     */
    public User(String usuario,String password){
        this.usuario = usuario;
        this.password = password;
    }


    /**
     * Android looks up this public static field named CREATOR to rebuild User objects from a
     * Parcel. createFromParcel reads one record, and newArray only allocates an array of nulls of
     * the given size.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {

            return new User[size];
        }
    };

    /**
     * Returning 0 declares that the parcel holds no file descriptors; every field here is a String
     * or an int.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Used by CREATOR. The parcel's read position must sit at the start of a User record written
     * by writeToParcel.
     */
    public User(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in writeToParcel's exact order. For example, the twelfth value is read with readInt
     * into vendedor because the twelfth write is writeInt(vendedor). A new field must be added at
     * the same position in both methods.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        error = in.readString();
        usuario = in.readString();
        password = in.readString();
        nombre = in.readString();
        email = in.readString();
        email_externo = in.readString();
        telefono = in.readString();
        caja_default = in.readString();
        last_login = in.readString();
        last_action = in.readString();
        vendedor = in.readInt();
        admin = in.readInt();
        deposito=in.readInt();
        contable=in.readInt();
        imagen = in.readString();
        tenedor_default = in.readString();
    }

    /**
     * flags is ignored, and the output is always the same seventeen values in a fixed order.
     * Writing a User and reading it back through CREATOR therefore gives the same field values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(error);
        dest.writeString(usuario);
        dest.writeString(password);
        dest.writeString(nombre);
        dest.writeString(email);
        dest.writeString(email_externo);
        dest.writeString(telefono);
        dest.writeString(caja_default);
        dest.writeString(last_login);
        dest.writeString(last_action);
        dest.writeInt(vendedor);
        dest.writeInt(admin);
        dest.writeInt(deposito);
        dest.writeInt(contable);
        dest.writeString(imagen);
        dest.writeString(tenedor_default);

    }


    /**
     * Getters and setters touch the same public fields. A direct assignment such as user.id = x is
     * seen by getId and by the next writeToParcel.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_externo() {
        return email_externo;
    }

    public void setEmail_externo(String email_externo) {
        this.email_externo = email_externo;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCaja_default() {
        return caja_default;
    }

    public void setCaja_default(String caja_default) {
        this.caja_default = caja_default;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getLast_action() {
        return last_action;
    }

    public void setLast_action(String last_action) {
        this.last_action = last_action;
    }

    public int getVendedor() {
        return vendedor;
    }

    public void setVendedor(int vendedor) {
        this.vendedor = vendedor;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getDeposito() {
        return deposito;
    }

    public void setDeposito(int deposito) {
        this.deposito = deposito;
    }

    public int getContable() {
        return contable;
    }

    public void setContable(int contable) {
        this.contable = contable;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getTenedor_default() {
        return tenedor_default;
    }

    public void setTenedor_default(String tenedor_default) {
        this.tenedor_default = tenedor_default;
    }
}
