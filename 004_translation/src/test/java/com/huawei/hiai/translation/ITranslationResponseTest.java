/*
 * Round-trips an ITranslationResponse through an Android Parcel and checks that the request,
 * destination texts, languages, final type and duration survive. It also checks the error code:
 * 200 on a response whose code was never set, and the given code on one made by createError.
 * roundTrip writes, rewinds and reads back through the CREATOR.
 */
package com.huawei.hiai.translation;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ITranslationResponseTest {
    private static ITranslationResponse roundTrip(ITranslationResponse response) {
        Parcel parcel = Parcel.obtain();
        try {
            response.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it must be rewound to 0 or the read would
            // start past the data.
            parcel.setDataPosition(0);
            return ITranslationResponse.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even if reading throws; the copy is already built by then.
            parcel.recycle();
        }
    }

    @Test
    public void parcelKeepsEveryParcelledField() {
        ITranslationResponse response = new ITranslationResponse();
        response.setRequest(new ITranslationRequest("早上好"));
        response.setDesTexts(Arrays.asList(new IDesTextBean("Good morning"), new IDesTextBean("Morning")));
        response.setOriLanguage("zh");
        response.setDesLanguage("en");
        response.setFinalType(ITranslationResponse.TYPE_FINAL);
        response.setDuration(1234L);

        ITranslationResponse copy = roundTrip(response);
        assertEquals("早上好", copy.getRequest().getText());
        assertEquals(2, copy.getDesTexts().size());
        assertEquals("Good morning", copy.getDesTexts().get(0).getText());
        assertEquals("Morning", copy.getDesTexts().get(1).getText());
        // The error code is never set here, yet 200 is expected after the round trip.
        assertEquals(200, copy.getErrorCode());
        assertEquals("zh", copy.getOriLanguage());
        assertEquals("en", copy.getDesLanguage());
        assertEquals(ITranslationResponse.TYPE_FINAL, copy.getFinalType());
        assertEquals(1234L, copy.getDuration());
        // A response made by createError carries its code through a parcel too.
        assertEquals(401, roundTrip(ITranslationResponse.createError(401)).getErrorCode());
    }
}
