/*
 * User record that Jackson fills from JSON (email, first_name, last_name) and that is also stored
 * in the UserInfoEntity table through DbBinder, keyed by id. StorageEntity parses its owner JSON
 * into this type, and getFullName builds a display name from the two name fields.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserInfoEntity extends BaseEntity implements Serializable{
    /**
     * Content-provider authority from MainContentProvider; CONTENT_URI is formed from it and
     * TABLE_NAME.
     */
    protected static final String AUTHORITY= MainContentProvider.authority;
    public static final Uri CONTENT_URI= formUri(UserInfoEntity.TABLE_NAME,AUTHORITY);


    private static final long serialVersionUID = -238875329978800109L;
    @DbPrimaryKey
	@DbBinder(dbName=COLUMNS.ID,isNullable=false)
    public String id;
	
	@JsonProperty("email")
	@DbBinder(dbName=COLUMNS.EMAIL)
	public String email;
	
	@JsonProperty("first_name")
	@DbBinder(dbName=COLUMNS.FIRST_NAME)
	public String firstName;
	
	@JsonProperty("last_name")
	@DbBinder(dbName=COLUMNS.LAST_NAME)
	public String lastName;
	
	@DbBinder(dbName=COLUMNS.AVATAR)
	public String avatar;

	public static class COLUMNS extends BaseNovaModel.COLUMNS{
		public final static String ID = "UserInfoEntity__id";
	    public final static String FIRST_NAME = "firstName";
	    public final static String LAST_NAME = "lastName";
	    public final static String EMAIL = "email";
	    public final static String AVATAR = "avatar";
	}

	
	public static final String TABLE_NAME="UserInfoEntity";
	@Override
	public Uri contentUri() {
		return CONTENT_URI;
	}
	

	/**
	 * JsonIgnore keeps this derived value out of JSON. Non-empty parts are joined with one space:
	 * "Ana" and "Lee" give "Ana Lee", a last name alone gives just that name, and neither gives an
	 * empty string.
	 */
	@JsonIgnore
    public String getFullName(){
        String firstName;
        String lastName;
        StringBuilder fullName = new StringBuilder("");

        if( !TextUtils.isEmpty( this.firstName )) {
            firstName = this.firstName;
            if( TextUtils.isEmpty( this.lastName )) {
                fullName.append( firstName );
            } else {
                lastName = this.lastName;
                fullName.append(firstName).append(" ").append(lastName);
            }
        } else if( !TextUtils.isEmpty( this.lastName )) {
            lastName = this.lastName;
            fullName.append(lastName);
        }

        return fullName.toString();
    }
	@Override
	public String tableName() {
		return TABLE_NAME;
	}
	
	

}
