/*
 * Holds a user id, a token string and two int codes as a mutable bean. The three-argument
 * constructor is the only place outside setAppId that gives appId a value.
 */
package com.norlezo.ventas.model.entity;

public class UserToken {
    private String userId, tokenId;
    private int tipoToken,appId;

    public UserToken(){

    }
    /**
     * appId is fixed at 2 here. The no-argument constructor leaves it at 0 until setAppId is
     * called.
     */
    public UserToken(String userId,int tipoToken,String tokenId){
        this.userId = userId;
        this.tipoToken = tipoToken;
        this.tokenId = tokenId;
        this.appId = 2;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public int getTipoToken() {
        return tipoToken;
    }

    public void setTipoToken(int tipoToken) {
        this.tipoToken = tipoToken;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
