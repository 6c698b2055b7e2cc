/*
 * A popup fragment that shows one of three bundled HTML pages in a WebView, or a "no information"
 * message, chosen by the info type. The host must call setInfoType and optionally setDelegate on
 * each new instance before adding it, since both live only in fields. Both buttons close the
 * popup, through the delegate when one is set or else by removing the fragment itself, and then
 * play the button sound.
 */
package com.cytato.myeyegym2.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cytato.myeyegym2.R;

public class DisclaimerView extends Fragment {

    /**
     * 1 is the disclaimer, 2 the exercise popup and 3 the schedule reminder; any other value,
     * including the default 0, shows the no-information text.
     */
    private int m_info_type;
    /**
     * When null, the buttons remove this fragment themselves.
     */
    private DisclaimerProtocol m_delegate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_disclaimer_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ScrollView scrollView = getView().findViewById(R.id.scroll_view);

        WebView webView = getView().findViewById(R.id.web_view);
        // Pinch zoom is on but the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Hidden by default; only the three page branches make it visible.
        webView.setVisibility(View.GONE);

        Button understand_btn = getView().findViewById(R.id.understand_btn);
        understand_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a delegate, removing the popup is left to the host, which can also record
                // that it was read.
                if (m_delegate != null) {
                    m_delegate.onDisclaimerClose();
                } else {
                    // Start a new FragmentTransaction
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(DisclaimerView.this);
                    fragmentTransaction.commit();
                }

                // The sound plays after the close handling on both paths.
                SoundsController.instance().play(SoundsController.Sound.BUTTON);
            }
        });

        Button ok_btn = getView().findViewById(R.id.disclaimer_ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_delegate != null) {
                    m_delegate.onDisclaimerClose();
                } else {
                    // Start a new FragmentTransaction
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(DisclaimerView.this);
                    fragmentTransaction.commit();
                }

                SoundsController.instance().play(SoundsController.Sound.BUTTON);
            }
        });

        ImageView img_view = getView().findViewById(R.id.content_img);

        // Each page branch swaps the scroll view for the web view; type 1 keeps only the
        // understand button, while types 2 and 3 keep only the OK button.
        if (m_info_type == 1) {
            // disclaimer text
            scrollView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/disclaimer.html");
            ok_btn.setVisibility(View.GONE);
        } else if (m_info_type == 2) {
            // exercise popup
            scrollView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/exercise_popup.html");
            understand_btn.setVisibility(View.GONE);

        } else if (m_info_type == 3) {
            // exercise schedule reminder
            scrollView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/schedule_reminder.html");
            understand_btn.setVisibility(View.GONE);

        } else {
            TextView no_info = getView().findViewById(R.id.no_info_text);
            no_info.setVisibility(View.VISIBLE);
            // For example, type 0 reads "No information available (0)".
            String text = "No information available (" + m_info_type + ")";
            no_info.setText(text);
            // The OK button stays visible here as the only way to close the popup.
            understand_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // member functions
    public void setInfoType(int type) {
        m_info_type = type;
    }

    public void setDelegate(DisclaimerProtocol delegate) {
        m_delegate = delegate;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void applyDrawableToImageAspectRatio(final int drawableResourceID, ImageView contentImage) {

        Point imageSize = getImageSize(drawableResourceID);

        contentImage.setImageResource(drawableResourceID);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentImage.getLayoutParams();
        params.dimensionRatio = imageSize.x + ":" + imageSize.y;
    }

    private Point getImageSize(final int drawableResourceID) {
        //Get the dimensions of the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        final Bitmap image = BitmapFactory.decodeResource(getResources(), drawableResourceID, options);

        final int imageWidth  = image.getWidth();
        final int imageHeight = image.getHeight();

        return new Point(imageWidth, imageHeight);
    }

    /**
     * Implemented by the host to close the popup itself when either button is pressed.
     */
    public interface DisclaimerProtocol {
        void onDisclaimerClose();
    }
}
