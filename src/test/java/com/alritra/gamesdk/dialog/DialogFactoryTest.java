/*
 * Shows each DialogFactory dialog on a Robolectric activity and checks its texts and click
 * callbacks. Views are found by resource name through ResourceUtil.getId. Clicks go through
 * click(), which idles the main looper so that work posted there runs before the asserts. The
 * listeners write callback names into heard in order, and the asserts compare its toString form.
 * setUp makes the activity SDKWrapper's current one, and the factory overload without an activity
 * uses it.
 */
package com.alritra.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraPayTypeDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {
    private Activity act;
    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test.
     */
    private final ArrayList<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWrapper.getInstance().setCurAct(act);
    }

    /**
     * Turns an id name such as "submit" into the activity's resource id, then looks that id up
     * inside the dialog.
     */
    private View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(act, name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    /**
     * Idling after the click runs anything the click posted to the main looper, so isShowing and
     * heard are up to date when checked.
     */
    private void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The product has two pay types, hwGooglePlay then hwCard. That gives the type list two rows
     * and makes the fail dialog offer another way.
     */
    private PayEventData.PayData payData() {
        PayEventData.PayData data = new PayEventData.PayData();
        data.productInfo = new ProductInfo();
        data.productInfo.prodName = "60 Gems";
        data.productInfo.prodPrice = "0.99";
        data.productInfo.types = new ArrayList<>();
        for (String name : new String[]{"hwGooglePlay", "hwCard"}) {
            PayType type = new PayType();
            type.paytype = name;
            data.productInfo.types.add(type);
        }
        return data;
    }

    @Test
    public void loadingShowsItsSpinner() {
        // loading returns a dialog that is already showing; the caller does not call show().
        Dialog loading = DialogFactory.loading(act);
        assertTrue(loading.isShowing());
        assertTrue(view(loading, "ivImage") instanceof ImageView);
        loading.dismiss();
    }

    @Test
    public void oneButtonDialogShowsTheMessageAndReportsButtonAndClose() {
        Dialog dialog = DialogFactory.createOneButtonDialog(act, "Too many requests", new SDKDialog.One() {
            @Override
            public void onButtonClick(Dialog d) {
                heard.add("button");
                d.dismiss();
            }

            @Override
            public void onClose() {
                heard.add("close");
            }
        });
        assertTrue(dialog.isShowing());
        assertEquals("Too many requests", text(dialog, "content"));
        // The title and button texts are not passed in by the caller, yet they must read Notice
        // and OK.
        assertEquals("Notice", text(dialog, "title"));
        assertEquals("OK", text(dialog, "submit"));
        click(dialog, "submit");
        // Only the button callback fires. The listener dismisses the dialog itself, and that
        // dismiss is not reported as a close.
        assertEquals("[button]", heard.toString());
        assertFalse(dialog.isShowing());

        Dialog again = DialogFactory.createOneButtonDialog(act, "Too many requests", new SDKDialog.One() {
            @Override
            public void onButtonClick(Dialog d) {
            }

            @Override
            public void onClose() {
                heard.add("close");
            }
        });
        // Tapping the close image reports onClose and hides the dialog, even though this
        // listener's button does nothing.
        click(again, "sdk_image_close");
        assertEquals("[button, close]", heard.toString());
        assertFalse(again.isShowing());

        // Pay's form: on the current activity, without a listener the button only closes it.
        Dialog plain = DialogFactory.createOneButtonDialog("Order not paid", null);
        assertEquals("Order not paid", text(plain, "content"));
        click(plain, "submit");
        assertFalse(plain.isShowing());
    }

    @Test
    public void payTypesDialogListsTheTypesAndHandsTheChosenOne() {
        final PayEventData.PayData data = payData();
        // The More listener gets the same PayData object back, with payType set to the row that
        // was clicked.
        AlriTraPayTypeDialog dialog = DialogFactory.createPayTypesDialog(data, new SDKDialog.More() {
            @Override
            public void onButtonClick(Dialog d, PayEventData.PayData chosen) {
                assertSame(data, chosen);
                heard.add(chosen.payType.paytype);
            }

            @Override
            public void onClose() {
                heard.add("close");
            }
        });
        assertEquals("60 Gems", text(dialog, "goods_name"));
        assertEquals("0.99", text(dialog, "goods_price"));
        LinearLayout types = (LinearLayout) view(dialog, "pay_types");
        // One child per pay type, in the order of productInfo.types, so index 1 is hwCard.
        assertEquals(2, types.getChildCount());
        assertEquals("hwCard", ((TextView) types.getChildAt(1)).getText().toString());
        // The row click reaches the listener without idling the looper, and the dialog stays open.
        types.getChildAt(1).performClick();
        assertEquals("[hwCard]", heard.toString());
        assertTrue(dialog.isShowing());
        // refreshLayout rebuilds the rows without duplicating them; there are still two children.
        dialog.refreshLayout();
        assertEquals(2, types.getChildCount());
        click(dialog, "sdk_image_close");
        assertEquals("[hwCard, close]", heard.toString());
    }

    @Test
    public void payFailDialogOffersAnotherWayWhenThereAreSeveralTypes() {
        Dialog dialog = DialogFactory.createPayFailDialog(payData(), "Card declined", new SDKDialog.Fail() {
            @Override
            public void onButtonClick(Dialog d) {
                heard.add("another way");
            }

            @Override
            public void onClose() {
            }
        });
        // The tip shows the caller's reason. With two pay types, the button offers another way to
        // pay.
        assertEquals("Payment failed", text(dialog, "title"));
        assertEquals("Card declined", text(dialog, "failed_tip"));
        assertEquals("Pay another way", text(dialog, "submit"));
        assertEquals("60 Gems", text(dialog, "goods_name"));
        click(dialog, "submit");
        assertEquals("[another way]", heard.toString());
    }
}
