/*
 * Shows a privacy consent dialog that cannot be cancelled. Its title, message, link text and url
 * are set through setContent before the view is built. Each occurrence of the link text in the
 * message opens the url in TwCommonWebActivity. Agreeing stores "install" under "INSTALL_TREATY"
 * and dismisses. Declining dismisses and ends the process.
 */
package com.eltator.ui;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Arrays;

public class PrivacyDialog extends BaseDialogFragment implements View.OnClickListener {

    private String title;
    private String message;
    private String agreement;
    private String url;

    private TextView titleView;
    private TextView messageView;
    private TextView notAgreeButton;
    private TextView agreeButton;



    /**
     * split reads the agreement text as a regular expression, while the span offsets assume every
     * match is exactly agreement.length() long. Example: "See Terms and Terms" with "Terms" splits
     * into ["See ", " and ", ""], giving spans 4 to 9 and 14 to 19. Any exception leaves the text
     * without links.
     */
    private SpannableString buildAgreementSpan(String text, final String agreement, final String url) {
        SpannableString spannableString = new SpannableString(text);
        try {
            // -1 keeps the empty piece after an agreement text that ends the message, so it gets its link too.
            String[] texts = text.split(agreement, -1);
            Log.e("eltator", Arrays.toString(texts));
            if (texts.length > 1) {
                int index = 0;
                for (int i = 0; i < texts.length - 1; i++) {
                    index += texts[i].length() + agreement.length();
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url));
                        }
                    }, index - agreement.length(), index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public PrivacyDialog() {
    }

    /**
     * Must be called before initView, which copies these fields into the views.
     */
    public void setContent(String title, String message, String agreement, String url) {
        this.title = title;
        this.message = message;
        this.agreement = agreement;
        this.url = url;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_privacy";
    }

    @Override
    public void initView(View view) {

        // Back presses and outside taps do not close the dialog, so the user has to pick a button.
        setCancelable(false);
        titleView = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_title"));
        messageView = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_message"));
        notAgreeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_not_agree"));
        notAgreeButton.setOnClickListener(this);
        agreeButton = view.findViewById(TwUtils.addRInfo("id", "eltator_agreement_tv_agree"));
        agreeButton.setOnClickListener(this);
        titleView.setText(title);
        messageView.setText(buildAgreementSpan(message, agreement, url));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            SPUtils.put(getActivity(), "INSTALL_TREATY", "install");
            dismiss();
        } else if (v == notAgreeButton) {
            dismiss();
            // System.exit(0) ends the whole process straight after the dismiss is requested.
            System.exit(0);
        }
    }
}
