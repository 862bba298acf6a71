package alpha.xtractorxm360.android.android.activities;

import alpha.xtractorxm360.android.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Feedback screen: the user types a message and Send hands it to an e-mail app, which then lets
 * the user pick the recipient and send it. Without an e-mail app the text goes to any app that
 * takes shared text.
 */
public class SubmitFeedback extends Activity {

    EditText editFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_feedback);
        setTitle(R.string.feedback_title);

        editFeedback = (EditText) findViewById(R.id.editFeedback);
        findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    void sendFeedback() {
        String text = editFeedback.getText().toString().trim();
        if (text.isEmpty()) {
            editFeedback.setError(getString(R.string.feedback_empty));
            return;
        }
        String subject = getString(R.string.feedback_subject, getString(R.string.app_name));

        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(email);
        } catch (ActivityNotFoundException ex) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, getString(R.string.feedback_title)));
        }
        finish();
    }
}
