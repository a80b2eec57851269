package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

public class AboutFragmentView extends LinearLayout
{
    public interface ViewListener
    {
        void termsOfUseRequested();
        void privacyPolicyRequested();
    }

    public static AboutFragmentView getInstance(Context context)
    {
        // The cast relies on the layout's root element being this class, and inflating with no
        // parent returns a detached view that the caller must add itself.
        AboutFragmentView view = (AboutFragmentView)View.inflate(context, R.layout.fragment_about, null);
        return view;
    }

    public AboutFragmentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_softwareVersionInfoTextView = (TextView)findViewById(R.id.softwareVersionInfoText);

        findViewById(R.id.aboutTermsOfUseButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the click happens, so setListener may be
                        // called any time before the first tap.
                        m_listener.termsOfUseRequested();
                    }
                });

        findViewById(R.id.aboutPrivacyPolicyButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_listener.privacyPolicyRequested();
                    }
                });
    }

    public void setSoftwareVersionInfo(String swVersion, String copyRightYear)
    {
        String versionInfo = m_context.getString(R.string.precor_inc_all_rights_reserved);
        versionInfo = versionInfo.replace("%1$@", swVersion);
        versionInfo = versionInfo.replace("%2$d", copyRightYear);
        m_softwareVersionInfoTextView.setText(versionInfo);
    }

    public void setListener(ViewListener listener)
    {
        m_listener = listener;
    }

    private Context m_context;
    private ViewListener m_listener;
    private TextView m_softwareVersionInfoTextView;
}
