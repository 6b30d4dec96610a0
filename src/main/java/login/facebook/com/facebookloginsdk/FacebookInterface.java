package login.facebook.com.facebookloginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

// To do a login, sign up or account linking, call the matching "doXXXX" function.
// At the end, one of the abstract functions below will be called:
// facebookLoginResult, facebookRegisterResult, facebookLinkingResult, facebookAcceptTermsResult or
// facebookGenericError


public abstract class FacebookInterface {

    private String webServiceURL;
    private Activity _this;

    private static final int CALLBACK_LOGIN = 625;
    private static final int CALLBACK_REGISTER = 626;
    private static final int CALLBACK_LINKING = 627;
    private static final int CALLBACK_ACCEPT_TERMS = 628;

    private int currentRequestedMethod;

    private RequestQueue requestQueue;

    private String _tempPassword;
    private String _tempUsername;
    private String clientType;
    private String lang;

    //Constructor
    public FacebookInterface(String webDomain, String lang, String clientType, Activity activity, CallbackManager callbackManager)
    {
        this._this = activity;
        this.clientType = clientType;
        this.lang = lang;
        this.webServiceURL = "https://facebook-connect." + webDomain + "/fbAuth.php";

        // declare facebook callbacks
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // this function is called when user accept to give permission to facebook API
                // it will call the previously set function, which call will be set by the doXXXX functions
                switch(currentRequestedMethod){
                    case CALLBACK_LOGIN:
                        doFbLogin();
                        break;
                    case CALLBACK_REGISTER:
                        doFbRegistration();
                        break;
                    case CALLBACK_LINKING:
                        doFbAccountLinking(_tempUsername, _tempPassword);
                        break;
                }
            }

            @Override
            public void onCancel() {
                Log.i("fblogin canceled" ,"user canceled fb popup");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i("fblogin error" ,exception.getMessage());
            }
        });
    }

    // Call this function to log in with facebook. The user id will be read from facebook API
    public void doFbLogin()
    {
        currentRequestedMethod = CALLBACK_LOGIN;
        if(AccessToken.getCurrentAccessToken() == null)
        {
            //first logout, in this way reaplling getCurrentAccessToken will return null
            LoginManager.getInstance().logOut();
            //facebook can only be called from an activity, so here I need to pass this object(an activity) to make the call
            LoginManager.getInstance().logInWithReadPermissions(_this, Arrays.asList("public_profile", "email", "user_birthday"));
        }
        else
        {
            // create a facebook request
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            //here I can access user information
                            try {
                                String params = "?";
                                params += "fbUser=SU" + object.getString("id");
                                params += "&clientType=" + clientType;
                                params += "&shortLifeToken=" + AccessToken.getCurrentAccessToken().getToken();

                                sendRequest(params, CALLBACK_LOGIN);
                            } catch (Exception ex){
                                facebookGenericError(null);
                                Log.i("Excep", ex.getMessage());
                            }
                        }
                    });
            //Declare the fields to read from facebook
            Bundle parameters = new Bundle();
            parameters.putString("fields", "first_name,last_name,birthday,email,gender,id,third_party_id");
            request.setParameters(parameters);
            //Do the actual request
            request.executeAsync();
        }
    }

    // Call this function to do a "manual" easy registration, all the needed user fields will be read from facebook API
    public void doFbRegistration()
    {
        currentRequestedMethod = CALLBACK_REGISTER;
        if(AccessToken.getCurrentAccessToken() == null)
        {
            //first logout, in this way reaplling getCurrentAccessToken will return null
            LoginManager.getInstance().logOut();
            //facebook can only be called from an activity, so here I need to pass this object(an activity) to make the call
            LoginManager.getInstance().logInWithReadPermissions(_this, Arrays.asList("public_profile", "email", "user_birthday"));
        }
        else
        {
            // create a facebook request
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            //here I can access user information
                            try {
                                if(object.isNull("birthday")
                                        || object.isNull("first_name")
                                        || object.isNull("last_name")
                                        || object.isNull("email"))
                                {
                                    revokePermissions();
                                }
                                else
                                {
                                    String params = "?";
                                    params += "method=register";
                                    params += "&username=SU" + object.getString("id");
                                    params += "&clientType=" + clientType;
                                    params += "&birthDate=" + convertDate(object.getString("birthday"));
                                    params += "&firstName=" + encode(object.getString("first_name"));
                                    params += "&lastName=" + encode(object.getString("last_name"));
                                    params += "&email=" + encode(object.getString("email"));
                                    params += "&title=" + ( !object.isNull("gender") && object.getString("gender").equals("female") ? "F": "M");
                                    params += "&shortLifeToken=" + AccessToken.getCurrentAccessToken().getToken();

                                    sendRequest(params, CALLBACK_REGISTER);
                                }
                            } catch (Exception ex){
                                facebookGenericError(null);
                                Log.i("Excep", ex.getMessage());
                            }
                        }
                    });
            //Declare all the fields needed for registration
            Bundle parameters = new Bundle();
            parameters.putString("fields", "first_name,last_name,birthday,email,gender,id,third_party_id");
            request.setParameters(parameters);
            //Do the actual request
            request.executeAsync();
        }
    }

    // Call this function to link a facebook account to an existing account.
    // Pass username and password of the existing account
    public void doFbAccountLinking(String username, String password)
    {
        currentRequestedMethod = CALLBACK_LINKING;
        _tempPassword = password;
        _tempUsername = username;

        if(AccessToken.getCurrentAccessToken() == null)
        {
            //first logout, in this way reaplling getCurrentAccessToken will return null
            LoginManager.getInstance().logOut();
            //facebook can only be called from an activity, so here I need to pass this object(an activity) to make the call
            LoginManager.getInstance().logInWithReadPermissions(_this, Arrays.asList("public_profile", "email", "user_birthday"));
        }
        else
        {
            // create a facebook request
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            //here I can access user information
                            try {
                                String params = "?";
                                params += "method=linking";
                                params += "&fbUser=SU" + object.getString("id");
                                params += "&username=" + encode(_tempUsername);
                                params += "&password=" + encode(_tempPassword);
                                params += "&clientType=" + clientType;
                                params += "&lang=" + lang;
                                params += "&shortLifeToken=" + AccessToken.getCurrentAccessToken().getToken();

                                sendRequest(params, CALLBACK_LINKING);
                            } catch (Exception ex){
                                facebookGenericError(null);
                                Log.i("Excep", ex.getMessage());
                            }
                        }
                    });
            //Declare the fields to read from facebook
            Bundle parameters = new Bundle();
            parameters.putString("fields", "first_name,last_name,birthday,email,gender,id,third_party_id");
            request.setParameters(parameters);
            //Do the actual request
            request.executeAsync();
        }
    }

    public void acceptTerms(String username, String sessionToken, String termsVersion)
    {
        String params = "?";
        params += "method=acceptTerms";
        params += "&username=" + encode(username);
        params += "&sessionToken=" + encode(sessionToken);
        params += "&clientType=" + clientType;
        params += "&lang=" + lang;
        params += "&termsVersion=" + encode(termsVersion);

        sendRequest(params, CALLBACK_ACCEPT_TERMS);
    }

    // ############# Abstract functions ####################
    //need to be mapped in other class files
    public abstract void facebookLoginResult(JSONObject jsonObject);
    public abstract void facebookRegisterResult(JSONObject jsonObject);
    public abstract void facebookLinkingResult(JSONObject jsonObject);
    public abstract void facebookAcceptTermsResult(JSONObject jsonObject);
    public abstract void facebookGenericError(JSONObject jsonObject);

    // ############# PRIVATE FUNCTIONS #######################
    // converts a date string in format MM/DD/YYYY to a date string in format of YYYY-MM-DD;
    private String convertDate(String date)
    {
        String[] array = date.split("/");
        return array[2] + "-" + array[0] + "-" + array[1];
    }

    // url-encodes a query parameter value
    private static String encode(String value)
    {
        if (value == null)
            return "null";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return value;
        }
    }

    // revoke permissions granted by user on Facebook app (used when a required registration field is missing)
    private void revokePermissions()
    {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        boolean isSuccess = false;
                        try {
                            isSuccess = graphResponse.getJSONObject() != null && graphResponse.getJSONObject().getBoolean("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(isSuccess && graphResponse.getError() == null){
                            AlertDialog.Builder builder = new AlertDialog.Builder(_this);
                            builder.setMessage(_this.getString(R.string.alert_need_permissions))
                                    .setCancelable(false)
                                    .setPositiveButton(_this.getString(R.string.ok_fb_login), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //nothing to do, the button just closes the dialog
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
        ).executeAsync();
    }

    private void sendRequest(String parameters, final int neededCallback)
    {
        currentRequestedMethod=0;

        String url = webServiceURL + parameters;
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(_this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    switch (neededCallback)
                                    {
                                        case CALLBACK_LOGIN:
                                            facebookLoginResult(response);
                                            break;
                                        case CALLBACK_REGISTER:
                                            facebookRegisterResult(response);
                                            break;
                                        case CALLBACK_LINKING:
                                            facebookLinkingResult(response);
                                            break;
                                        case CALLBACK_ACCEPT_TERMS:
                                            facebookAcceptTermsResult(response);
                                            break;
                                        default:
                                            facebookGenericError(response);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    facebookGenericError(null);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LOG", error.toString());
                        facebookGenericError(null);
                    }
                });

        //do the request
        requestQueue.add(jsObjRequest);
    }
}
