/*
 * Inflates the generated binding for the conversation row under an AppCompat theme and checks that
 * its fields point into the inflated view tree, which receiverName shares with the binding's root.
 */
package com.jalvodex.message.databinding;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutTest {

    @Test
    public void conversationRowBindsItsLinkedLayout() {
        // AppCompat widgets in the layout need an AppCompat theme, which the bare application
        // context lacks.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        ItemReceiverMessageBinding binding =
                ItemReceiverMessageBinding.inflate(LayoutInflater.from(context));

        binding.unreadCount.setVisibility(View.GONE);
        binding.receiverName.setText("Офис");

        assertEquals("Офис", binding.receiverName.getText().toString());
        // Same root view means the field belongs to the inflated layout.
        assertEquals(binding.getRoot(), binding.receiverName.getRootView());
    }
}
