package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.ProductPackage2Item;
import unnamed.ProductSpec;
import unnamed.SettingSwitches;
import unnamed.SimDataCache;
import unnamed.ToolsUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class EraserTrafficFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /**
     * The same field ids repeat in every slot, so the lookup is scoped to the slot first.
     */
    private static String slot(View page, int slot, int field) {
        return ((TextView) page.findViewById(slot).findViewById(field)).getText().toString();
    }

    /** Uses 300 MB of a 100 MB plan and opens the eraser page, as the user does. */
    private static MainActivity eraserPage200MbOver(Application app) {
        // Worked numbers: a 100 MB plan and 300 MB received give 200 MB over the plan.
        Phone.startTrafficService();
        SettingSwitches.setMonthFlowValue(app, 100);
        ShadowTrafficStats.setMobileRxBytes(300 * NetTrafficServiceTest.MB);
        // Gives the traffic service time to sample the counter before the page is built.
        Phone.runFor(5000);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The eraser page reads the month's use through the binder, so it must be bound first.
        Phone.waitFor(() -> main.trafficBinder != null);
        MainActivityTest.openPage(main, "EraserTrafficFragment");
        Phone.waitFor(() -> main.findViewById(R.id.rl_tohideviews).getVisibility() == View.VISIBLE);
        // Lets the page finish filling its package slots after the views turn visible.
        Phone.runFor(500);
        return main;
    }

    @Test
    public void overTheMonthsPlanTheEraserOffersTheBoltOnsThatCoverTheOverage() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        MainActivity main = eraserPage200MbOver(app);

        // 200 MB over: of the over-use packages (150 MB for 10 yuan, 500 MB for 30 yuan) only the larger one covers it
        View page = main.findViewById(R.id.ll_eraser_traffic_item);
        assertEquals("500", slot(page, R.id.trafficTag1, R.id.bolt_on_grid_item_size_textview));
        assertEquals("30元", slot(page, R.id.trafficTag1, R.id.bolt_on_grid_item_price_textview));
        // Only one package covers the overage, so the other slots are hidden. INVISIBLE, not GONE,
        // keeps their space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_buyTraffic2).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_buyTraffic3).getVisibility());
        // 200 MB at the package's 0.06 yuan a MB, instead of 200 yuan at the overage rate
        assertEquals("12.0", ((TextView) main.findViewById(R.id.tv_trafficoverpay)).getText().toString());
    }

    @Test
    public void theSecondPackagePickedIsTheOneOrdered() throws Exception {
        // the carrier's records: 600 MB used of the 500 MB plan this month
        Phone.backend.recordUse(Phone.MDN, new SimpleDateFormat("yyyy-MM").format(new Date()), 600L * NetTrafficServiceTest.MB);
        // The carrier records must be in place before binding, because binding reads them. Worked:
        // 600 MB used of 500 MB is 100 MB over.
        final MainActivity main = MainActivityTest.boundUser();
        // binding corrects the month from them
        Phone.waitFor(() -> main.trafficBinder.getTrafficUsedThisMonth(0) > main.trafficBinder.getTotalThisMonth(0));
        MainActivityTest.openPage(main, "EraserTrafficFragment");
        Phone.waitFor(() -> main.findViewById(R.id.rl_tohideviews).getVisibility() == View.VISIBLE);
        Phone.runFor(500);

        // 100 MB over: both over-use packages cover it; the user picks the second, 500 MB for 30 yuan
        View page = main.findViewById(R.id.ll_eraser_traffic_item);
        assertEquals("500", slot(page, R.id.trafficTag2, R.id.bolt_on_grid_item_size_textview));
        // Pick the second slot, then check out. The order matters because checkout orders the
        // picked package.
        page.findViewById(R.id.rl_buyTraffic2).performClick();
        main.findViewById(R.id.bt_checkout).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result arrives as a new dialog, so wait until the latest dialog is no longer the
        // confirm one.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message ends with the ordered product's name and price.
        assertTrue(String.valueOf(shadowOf(result).getMessage()).endsWith("订购30元500M（30元）"));
    }

    @Test
    public void bolt_onsTooSmallForTheOverageLeaveNoEmptyPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        // the catalogue cached from an earlier answer: four over-use packages, two of them below the overage
        List<ProductSpec> products = new ArrayList<ProductSpec>();
        // Worked: mb = 300 gives "30元", price number 3000 and 300 MB. 50 and 100 fall below the
        // 200 MB overage.
        for (int mb : new int[] { 50, 100, 300, 500 }) {
            ProductSpec product = new ProductSpec();
            product.setProductPrice(mb / 10 + "元");
            product.setProductPriceNum(mb * 10);
            product.setProductVolumeNum(mb * NetTrafficServiceTest.MB);
            products.add(product);
        }
        ProductPackage2Item overUse = new ProductPackage2Item();
        overUse.setPackageType(2);
        overUse.setProductList(products);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The cache holds a serialized list of packages, here one package of four products.
        out.writeObject(new ArrayList<ProductPackage2Item>(Arrays.asList(overUse)));
        out.close();
        // Written before the page opens, so the page finds this catalogue under the SIM's IMSI.
        ToolsUtils.writeData2Project(app, Phone.IMSI + "_" + SimDataCache.productPackageFile, bytes.toByteArray());
        MainActivity main = eraserPage200MbOver(app);

        // 200 MB over: the 300 MB and 500 MB packages fill one page, with one dot under it
        View page = main.findViewById(R.id.ll_eraser_traffic_item);
        assertEquals("300", slot(page, R.id.trafficTag1, R.id.bolt_on_grid_item_size_textview));
        assertEquals("500", slot(page, R.id.trafficTag2, R.id.bolt_on_grid_item_size_textview));
        // One dot per page: the two packages that cover the overage fit on a single page.
        assertEquals(1, ((android.widget.LinearLayout) main.findViewById(R.id.bolt_on_eraser_bottom_layout)).getChildCount());
    }
}
