/*
 * Robolectric tests of the information menu. Each of the five numbered buttons on
 * InformationSelect opens an InformationScene whose web view loads a matching local HTML asset.
 * Two of those pages also show a button that opens the paediatric page. A scene started directly
 * with info_type 6 shows a link that starts a view intent for an https address.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

public class InformationTest extends AppTestBase {

    /**
     * Reads the URL the shadowed web view last loaded, so the test checks which asset was
     * requested without rendering it.
     */
    private static String page(InformationScene scene) {
        return shadowOf((WebView) scene.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadTheirAssetsAndTwoLeadToThePaediatricPage() {
        InformationSelect select = start(InformationSelect.class);
        // Page names in button order, so button i expects the asset pages[i - 1].
        String[] pages = {"about_this_app", "squint", "disclaimer", "about_snec", "contact_us"};
        for (int i = 1; i <= 5; i++) {
            click(select, String.valueOf(i));
            InformationScene scene = follow(select, InformationScene.class);
            assertEquals("file:///android_asset/" + pages[i - 1] + ".html", page(scene));
            // Only buttons 2 and 4 (squint and about_snec) must show the paediatric button, and
            // the paediatric link stays hidden on all five pages.
            int paediatric = (i == 2 || i == 4) ? View.VISIBLE : View.GONE;
            assertEquals(paediatric, scene.findViewById(R.id.paediatric_button).getVisibility());
            assertEquals(View.GONE, scene.findViewById(R.id.paediatric_link).getVisibility());
            if (paediatric == View.VISIBLE) {
                click(scene, R.id.paediatric_button);
                assertEquals("file:///android_asset/paediatric_ophth.html", page(follow(scene, InformationScene.class)));
            }
        }

        // Type 6 has no button on the select screen, so the scene is started with the extra set by
        // hand.
        InformationScene scene = start(InformationScene.class, new Intent(select, InformationScene.class).putExtra("info_type", 6));
        click(scene, R.id.paediatric_link);
        Intent browser = shadowOf(scene).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }
}
