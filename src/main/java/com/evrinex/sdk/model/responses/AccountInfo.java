/*
 * Holds the login account data that Jackson deserializes: the token lifetimes, the user info, a
 * private user token and the raw actions JSON. Actions can come from the login payload's "actions"
 * node or from a separate refresh string. Each setter stores its raw text and then rebuilds the
 * parsed NovaActions from both strings together. getAction parses lazily if no setter has run yet.
 * The user token is exposed in two forms: bare for JSON, and with the "UserToken " prefix.
 */
package com.evrinex.sdk.model.responses;

import android.text.TextUtils;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class AccountInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1315362709565541097L;
	@JsonProperty("expires_in")
    public Long userTokenExpiresIn;
    
    @JsonProperty("refresh_token_expires_in")
    public Long refreshTokenExpiresIn;
    
    @JsonIgnore
    private String userToken;

    @JsonProperty("user_info")
    public UserInfoEntity userInfo;
    
    @JsonIgnore
    private NovaActions actions;
    
    /**
     * Builds the actions on first use from whichever raw strings are set, even when both are still
     * null.
     */
    public NovaSingleAction getAction(NovaActionsEnum actionToGet) {
    	
    	if (actions == null) {
    		setActions();
    	}
    	return actions.getActionByActionName(actionToGet);
    }
    
    public NovaSingleAction getRefreshAction() {
    	
    	return getAction(NovaActionsEnum.refresh);
    }
    
    @JsonIgnore
	public String actionsFromLoginJson;
    
    @JsonIgnore
    public String actionsFromRefreshJson;
    
    @JsonIgnore
    public Long userTokenExpireDateMillis;
    
    @JsonIgnore
    public Long refreshTokenExpireDateMillis;
    
    public static String USER_TOKEN_PREFIX = "UserToken ";
    
    /**
     * Not serialized. For token "abc" this gives "UserToken abc". With no token set it gives
     * "UserToken null", because string concatenation renders null as that text.
     */
    @JsonIgnore
	public String getUserTokenWithPrefix() {
    	return USER_TOKEN_PREFIX + this.userToken;
    }
    
    /**
     * Jackson writes the bare token under "user_token" through this getter and reads it back
     * through setUserToken.
     */
    @JsonProperty("user_token")
    public String getUserTokenWithoutPrefix() {
    	return this.userToken;
    }
    
    @JsonSetter("user_token")
    public void setUserToken(String token) {
        this.userToken = token;
    }

	/**
	 * A null argument is ignored and the earlier refresh actions stay. Otherwise the actions are
	 * reparsed together with any stored login actions.
	 */
	public void setRefreshActions(String actions) {
		if (actions != null) {
			actionsFromRefreshJson = actions;
			setActions();
		}
	}
    
    /**
     * Keeps any refresh actions already set and stores the node's JSON text as the login actions.
     */
    @JsonSetter("actions")
    public void setLoginActions(JsonNode actions) { // called when deserialized
    	if (actions != null) {
    		actionsFromLoginJson = actions.toString();
    		setActions();
		}
    }
    
    /**
     * Unlike the JSON setter, this overload clears the refresh actions, so the reparse uses the
     * login string alone.
     */
    public void setLoginActions(String actions) {
    	if (actions != null) {
    		actionsFromLoginJson = actions;
    		actionsFromRefreshJson = null;
    		setActions();
		}
    }
    
	/**
	 * True when no refresh action resolves. It also triggers the lazy parse through getAction.
	 */
	public boolean isMissingMandatoryActions() {
		return ( this.getRefreshAction() == null);
	}
	
	public boolean isUserTokenEmpty(){
		// A null token and an empty token both count as empty.
		return TextUtils.isEmpty(userToken);
	}

    /**
     * Column names that mostly match the JSON keys above. It adds refresh_token on top of the base
     * model's columns.
     */
    public class COLUMNS extends BaseNovaModel.COLUMNS {
    	
    	public static final String REFRESH_TOKEN = "refresh_token";
    	public static final String USER_TOKEN = "user_token";
    	
    	public static final String EXPIRES_IN = "expires_in";
    	public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
    	
    	public static final String ACTIONS = "actions";
    	
    }

	public void setActions() {
		this.actions = new NovaActions(this.actionsFromRefreshJson, this.actionsFromLoginJson);
	}

}
