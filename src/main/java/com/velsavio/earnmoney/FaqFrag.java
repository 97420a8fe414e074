/*
 * Shows the FAQ screen, with tappable privacy and terms links and a button that opens the contact
 * dialog.
 */
package com.velsavio.earnmoney;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FaqFrag extends Fragment {

    Button contactUs;
    TextView privacy, termscon;
    Spanned privacy_Hyperlink, termsncond_Hyperlink;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        contactUs = view.findViewById(R.id.contactUs);
        privacy = view.findViewById(R.id.privacy);
        termscon = view.findViewById(R.id.tnc);

        privacy_Hyperlink = Html.fromHtml("<a href='https://policy.example/privacy'>Privacy Policy</a>");
        // Without LinkMovementMethod the link spans would be drawn but tapping them would do
        // nothing.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setText(privacy_Hyperlink);

        termsncond_Hyperlink = Html.fromHtml("<a href='https://policy.example/terms'>Terms & Conditions</a>");
        termscon.setMovementMethod(LinkMovementMethod.getInstance());
        termscon.setText(termsncond_Hyperlink);

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is both the toast context and the host of the dialog, and a new
                // ContactUsDialog is made for each tap.
                new ContactUsDialog(getActivity()).contact_Dialog(getActivity());
            }
        });
    }
}
