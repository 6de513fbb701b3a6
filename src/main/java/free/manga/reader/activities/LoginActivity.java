/*
 * Signs the user in either with the Facebook LoginButton or with a Firebase AuthUI sign-in screen.
 * On success it returns to the calling activity with RESULT_OK and an intent holding "name_user"
 * and "id_user", where the id carries a provider suffix. Clicks on both buttons go through
 * onClick. The AuthUI path starts a second activity with request code 102 and reads the signed-in
 * Firebase user in onActivityResult. The Facebook path registers a callback on mCallbackManager,
 * and onActivityResult forwards every result to that manager so the callback fires; a Graph
 * request then supplies the name and id.
 */
package free.manga.reader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.SignInButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import free.manga.reader.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private LoginButton btnFace;
    private SignInButton btnGoogle;
    private List<AuthUI.IdpConfig> providers;
    /**
     * Shared by the callback registration in onLoginFace and the forwarding at the end of
     * onActivityResult; both must use this same instance for the Facebook login result to reach
     * the callback.
     */
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private FirebaseAuth auth = FirebaseAuth.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because the inflated layout contains the Facebook
        // LoginButton, which needs the SDK initialised.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_login);
        btnFace = findViewById(R.id.btn_login_face);
        btnGoogle = findViewById(R.id.btn_login_google);

        btnGoogle.setOnClickListener(this);
        btnFace.setOnClickListener(this);

        // Holds a single provider, email sign-in, so the screen opened from btnGoogle offers only
        // that option.
        providers = Arrays.asList(new AuthUI.IdpConfig.EmailBuilder().build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_face:
                onLoginFace();
                break;
            case R.id.btn_login_google:
                // 102 is the request code that onActivityResult checks for before reading the
                // Firebase user.
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .build(),
                        102);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            // After a successful AuthUI result FirebaseAuth already holds the signed-in user, so
            // the name and uid are read from it rather than from data.
            FirebaseUser gg = auth.getCurrentUser();
            Log.e("ok google", gg.getUid() + "_" + gg.getDisplayName());
            Intent intent = new Intent();
            intent.putExtra("name_user", gg.getDisplayName());
            // The suffix keeps ids from the two providers apart, for example uid abc becomes
            // abc_google.
            intent.putExtra("id_user", gg.getUid() + "_google");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Sign in failed, check response for error code
            Toast.makeText(this, "error login", Toast.LENGTH_SHORT).show();
        }
        // Called for every result, whatever the request code, so the Facebook SDK can pick out its
        // own login result and dispatch it to the callback registered in onLoginFace.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onLoginFace() {
        // Callback registration
        btnFace.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        btnFace.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Fetches the profile of the account behind the current access token; the fields
                // asked for are set below before the request runs asynchronously.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.e("json", response.getJSONObject().toString());
                                Log.e("id_fa", AccessToken.getCurrentAccessToken().getUserId());

                                try {
                                    Intent intent = new Intent();
                                    // get throws JSONException when a key is absent, which sends
                                    // control to the catch block and finishes with RESULT_CANCELED
                                    // instead.
                                    intent.putExtra("name_user", response.getJSONObject().get("name").toString());
                                    // An id of 123 becomes 123_facebook, matching the _google form
                                    // used for AuthUI sign-ins.
                                    intent.putExtra("id_user", response.getJSONObject().get("id") + "_" + "facebook");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent();
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,id,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "Cancel Login Face", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, "Error Login Face", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs one Base64 hash per signing certificate of this package, the key hash form used when
     * configuring Facebook login; flag 0 is Base64.DEFAULT, so each logged value ends with a
     * newline.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(
                    pContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.e("key", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("err", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("err", "printHashKey()", e);
        }
    }
}
