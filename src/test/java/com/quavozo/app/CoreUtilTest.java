/*
 * Robolectric tests of the date, payment-result and rounding helpers and of the area picker
 * dialog. setUp pins the default time zone to Asia/Shanghai and tearDown restores the earlier one,
 * so the expected strings do not depend on the machine running them. The daylight-saving test
 * switches the zone again within that window. The picker test waits for MainData to start, gives
 * it one open city and opens the list screen before it builds the dialog.
 */
package com.quavozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.ui.NewHouseVillaListActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.util.PositionDialogUtil;
import com.quavozo.app.util.pay.PayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import support.vx.app.SupportData;

/**
 * DateUtil's formats and day arithmetic, reading Alipay's result string, FloatUtil's rounding and
 * the area picker dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    private TimeZone mZone;

    @Before
    public void setUp() {
        // The zone is saved before the change because the default zone is global to the JVM;
        // without the restore in tearDown it would leak into later tests.
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void formatsDatesAndTimeStrings() {
        // 2016-03-05 08:09:07.006 in Beijing
        long millis = 1457136547006L;
        Date date = new Date(millis);
        assertEquals("2016-03-05", DateUtil.format(date));
        assertEquals("2016-03-05 08:09:07", DateUtil.fullFormat(date));
        assertEquals("2016年03月05日", DateUtil.toChineseDate(date));
        assertEquals("2016.03.05 08:09", DateUtil.getYyyyMmDdHm(date));
        assertEquals("2016-03-05 08:09:07.006", DateUtil.getDetailStr(date));
        assertEquals("2016-03-05", DateUtil.strFormatTimeStrYyyyMmDd(String.valueOf(millis)));
        // The same method accepts either a millisecond count or an already formatted time, as the
        // next line shows; both come out as minutes with no seconds.
        assertEquals("2016-03-05 08:09", DateUtil.strFormatTimeStr(String.valueOf(millis)));
        assertEquals("2016-03-05 08:09", DateUtil.strFormatTimeStr("2016-03-05 08:09:07"));
        // the picker's unpadded text parses like the padded one
        assertEquals("2015-03-07", DateUtil.format(DateUtil.strFormatDate("2015-3-7", false)));
        // Both sides are divided by 1000 because the parsed text has no milliseconds, while date
        // still carries its extra 6 ms.
        assertEquals(date.getTime() / 1000, DateUtil.parse2FullDate("2016-03-05 08:09:07").getTime() / 1000);
    }

    @Test
    public void addsAndCountsDays() {
        long millis = 1457136547006L; // 2016-03-05
        // Adding 30 days works out as 26 days to finish March and 4 more that land in April.
        assertEquals("2016-04-04", DateUtil.dateAddDay(String.valueOf(millis), 30));
        assertEquals("2016-01-01", DateUtil.getAddDeta("2015-12-31", 1));
        // Adding a month to the 31st clamps to the last day of a 28-day February rather than
        // spilling over into March.
        assertEquals("2015-02-28", DateUtil.format(DateUtil.add(DateUtil.strFormatDate("2015-01-31", false), Calendar.MONTH, 1)));
        // the rental subsidy's example: 2015-01-10 plus six months is 181 days on
        assertEquals(181, DateUtil.daysBetween("2015-01-10", "2015-07-10"));
        // The count is signed, so an end one day before the start gives -1.
        assertEquals(-1, DateUtil.daysBetween("2015-01-10", "2015-01-09"));
        // The span crosses the leap day, so the three days counted are the 29th, the 1st and the
        // 2nd.
        assertEquals(3, DateUtil.differValueday("2016-02-28", "2016-03-02"));
        // 31 whole days plus one second still count as 31; note that the later time is passed
        // first here.
        assertEquals(31, DateUtil.differValue(String.valueOf(millis + 31L * 86400000 + 1000), String.valueOf(millis)));
        assertEquals(-1, DateUtil.CompareDate("2016-03-05 00:00:00", "2016-03-06 00:00:00"));
        assertEquals(0, DateUtil.CompareDate("2016-03-05 00:00:00", "2016-03-05 00:00:00"));
        assertEquals(1, DateUtil.CompareDate("2016-03-06 00:00:00", "2016-03-05 00:00:00"));
    }

    @Test
    public void daysAcrossDaylightSavingAreWholeDays() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // the night of 2016-03-13 is an hour short there
        assertEquals(2, DateUtil.daysBetween("2016-03-12", "2016-03-14"));
        // In autumn the span holds a 25-hour day, 49 hours in all, and the answer must still be 2
        // rather than rounding the extra hour up.
        assertEquals(2, DateUtil.differValueday("2016-11-05", "2016-11-07"));
    }

    @Test
    public void readsAlipayResultString() {
        // Each field's value is the text between its braces, and the quotes inside result are kept
        // as they are.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());

        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        // Empty braces give an empty string, not null.
        assertEquals("", cancelled.getResult());
    }

    @Test
    public void roundsToTwoDecimalsWhereTheLocaleWritesACommaDecimal() {
        Locale locale = Locale.getDefault();
        // Under GERMANY, a number formatted for the default locale would read 88,50; both
        // assertions require a dot as the decimal separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(3.14f, FloatUtil.getTowFloat(3.14159f), 0f);
            // the price text the payment screen parses
            assertEquals("88.50", FloatUtil.getTowDouble(88.5));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void areaPickerWithASavedAreaThatHasNoDistrictsStillTakesATap() throws Exception {
        ServerStandIn.forTests().reset();
        long deadline = System.currentTimeMillis() + 10000;
        while (!SupportData.getInstance().isInitComplete()) {
            assertTrue("init timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        MainData data = (MainData) MainData.getInstance();
        // This gives OpenCityData one hot city under that name and id, with no server answer
        // involved, so the city selected next is one the data knows.
        data.getOpenCityData().setOpenCities(new Gson().fromJson("{\"hotCity\":[{\"id\":\"110100\",\"name\":\"北京\"}]}", OpenCityData.OpenCities.class));
        data.setCitySelected("北京");
        NewHouseVillaListActivity villas = Robolectric.buildActivity(NewHouseVillaListActivity.class,
                new Intent().putExtra("support_extra_can_jump_splash", true)).setup().get();
        final String[] picked = new String[1];
        // 西城区 (row 2) saved with a district that the data no longer lists, as the list screen passes it
        new PositionDialogUtil(villas, 2, -1, -1, "9", "110102", 0, true,
                (area, subwayChild, subwayParent, businessId, areaId, station, isArea, name) -> picked[0] = name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.listParent)).performItemClick(null, 0, 0);
        ((ListView) dialog.findViewById(R.id.listChildren)).performItemClick(null, 0, 0);
        assertEquals("不限", picked[0]);
    }
}
