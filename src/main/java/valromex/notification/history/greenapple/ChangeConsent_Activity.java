/*
 * Asks the Consent SDK whether the user is in the EEA or at an unknown location, and stores the ad
 * personalization choice under the "ads_const" key that BlacklistActivity reads. onCreate starts
 * an asynchronous consent-info update. Its callback either writes 0 directly for users outside the
 * EEA, or opens a custom dialog whose buttons write 0 or 1 and then close the screen. A failed
 * update writes nothing, so the value stored earlier stays in effect.
 */
package valromex.notification.history.greenapple;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ChangeConsent_Activity extends AppCompatActivity {
    TextView txtConcent;
    SharedPreferences spref;
    /**
     * One editor serves both the callback and the dialog buttons; every write is followed by
     * commit, which saves synchronously.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_consent);
        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        editor = spref.edit();
        txtConcent=findViewById(R.id.txtConcent);
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // The update is asynchronous, so txtConcent is filled only once the callback arrives.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(getBaseContext());
                // An unknown location counts as EEA here, so those users also see the dialog.
                boolean inEEA = consentInformation.isRequestLocationInEeaOrUnknown();

                if (inEEA) {
                    txtConcent.setText("You are in EEA Country ");
                    // The answer may arrive after the user has left this screen, which then has no
                    // window for a dialog.
                    if (!isFinishing() && !isDestroyed())
                        showConsentDialog();
                    // This is where you show your consent dialog.
                } else {
                    // Outside the EEA, personalized requests are stored as allowed without asking,
                    // and the screen stays open.
                    txtConcent.setText("You are not in EEA Country ");
                    editor.putInt("ads_const", 0);
                    editor.commit();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

    }
    private void showConsentDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.consent_form_greenapple);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Touching outside the dialog does not close it, so the choice comes from the two buttons
        // or from back.
        dialog.setCanceledOnTouchOutside(false);
        final LinearLayout btn_yes = dialog.findViewById(R.id.lin_yes);
        final LinearLayout btn_no = dialog.findViewById(R.id.lin_no);
        final TextView txt_privacy = dialog.findViewById(R.id.txt_privacy);

        txt_privacy.setText(Html.fromHtml("<a href='https://privacy-policy.example/policy'>Learn how our partners will collect and use data under our Privacy Policy and Advertiser Privacy Policy .</a>"));

        // Tapping the link text opens the in-app PrivacyPolicy screen instead of following the
        // link.
        txt_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(ChangeConsent_Activity.this, PrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes stores 0, which BlacklistActivity turns into a plain ad request.
                editor.putInt("ads_const", 0);
                editor.commit();
                dialog.dismiss();
                finish();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // No stores 1, which makes BlacklistActivity attach the non-personalized extras.
                editor.putInt("ads_const", 1);
                editor.commit();
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
