/*
 * Reformats expiry input as the user types and reports when it is complete. beforeTextChanged
 * snapshots the text into previousText, and afterTextChanged compares against it, so only growing
 * input passes through CardUtils.formatExpiry. When the formatted text reaches five characters,
 * the ExpiryListener set through setExpiryListener receives it.
 */
package com.tordedex.greencard.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import card.CardUtils;

/**
 * An input field for the expiry date of a card
 */
public class ExpiryEntryField extends EditText implements TextWatcher
{

    private ExpiryListener listener;
    String previousText;

    public ExpiryEntryField(final Context context)
    {
        super(context);
        setup();
    }

    public ExpiryEntryField(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public ExpiryEntryField(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup()
    {
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
    {

        // Snapshot of the text before each edit; afterTextChanged uses it to tell typing from
        // deletion.
        previousText = charSequence.toString();
    }

    @Override
    public void afterTextChanged(final Editable editable)
    {
        int length = editable.toString().length();
        // Only growing input is reformatted, so deletions stay exactly as the user left them.
        if (length > previousText.length())
        {
            //Unwrap listener
            removeTextChangedListener(this);

            String formattedText = CardUtils.formatExpiry(editable.toString());
            // The watcher is detached around setText, so this reformat does not re-enter
            // afterTextChanged.
            setText(formattedText);
            setSelection(formattedText.length());
            //Rewrap listener
            addTextChangedListener(this);

            // Five formatted characters count as complete. setExpiryListener must already have
            // been called, because the listener is invoked directly.
            if (formattedText.length() == 5)
            {
                notifyExpiryComplete(formattedText);
            }

        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
    {

    }

    private void notifyExpiryComplete(String expiry)
    {
        listener.onExpiryComplete(expiry);
    }

    public void setExpiryListener(final ExpiryListener listener)
    {
        this.listener = listener;
    }

    public interface ExpiryListener
    {
        /**
         * Gets called when a complete expiry is entered
         */
        void onExpiryComplete(final String expiry);
    }

}
