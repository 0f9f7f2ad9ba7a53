/*
 * Checks that a listener may remove itself inside onChanged. In the first pass, the listener after
 * it is still called; in the second pass, only that other listener is called, which gives first,
 * second, second.
 */
package com.galreria.photo.picker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoLoaderTest {

    @Test
    public void aListenerMayUnregisterFromItsOwnChangeCallback() {
        final PhotoLoader loader = new PhotoLoader();
        final List<String> calls = new ArrayList<>();
        PhotoLoader.ChangeListener first = new PhotoLoader.ChangeListener() {
            @Override
            public void onChanged() {
                calls.add("first");
                loader.removeListener(this);
            }
        };
        PhotoLoader.ChangeListener second = () -> calls.add("second");
        loader.addListener(first);
        loader.addListener(second);
        loader.notifyListeners(RuntimeEnvironment.getApplication());
        loader.notifyListeners(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("first", "second", "second"), calls);
    }
}
