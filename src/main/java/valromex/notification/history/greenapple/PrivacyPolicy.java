/*
 * Screen that shows one of two fragments in R.id.container: the privacy policy first, then
 * whichever one the two images ask for.
 */
package valromex.notification.history.greenapple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shows the privacy policy, and the permissions explained; the two images switch between them.
 */
public class PrivacyPolicy extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.img_privacy).setOnClickListener(this);
        findViewById(R.id.img_permission).setOnClickListener(this);
        // The policy is always the starting page, including when the activity is recreated,
        // because replace swaps out any restored fragment.
        show(new PrivacyPolicyFragment());
    }

    @Override
    public void onClick(View view) {
        // Any click other than on img_permission, img_privacy included, shows the policy.
        show(view.getId() == R.id.img_permission ? new PermissionFragment() : new PrivacyPolicyFragment());
    }

    private void show(Fragment fragment) {
        // No back-stack entry is added, so Back leaves the screen rather than stepping through
        // earlier pages.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
