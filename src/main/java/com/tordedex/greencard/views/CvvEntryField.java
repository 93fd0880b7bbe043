package com.tordedex.greencard.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import card.CardTracker;
import card.CardType;
import card.CardUtils;

/**
 * A field to input a CVV
 */
public class CvvEntryField extends EditText implements TextWatcher
{
    /**
     * The card type, used to find the length of the CVV
     */
    private CardType cardType;

    /**
     * CVV listener attached to this field
     */
    private CvvListener listener;

    public CvvEntryField(final Context context)
    {
        super(context);
        setup();
    }

    public CvvEntryField(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public CvvEntryField(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Initially set the input type to TYPE_CLASS_NUMBER and add listener
     */
    private void setup()
    {
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
    {
        // Refreshed before every edit, so the expected CVV length follows what CardTracker reports
        // at typing time, not at construction.
        cardType = CardTracker.getLastCardType();
    }

    @Override
    public void afterTextChanged(final Editable editable)
    {
        // Needs an exact length match. With no card type nothing fires, and typing past the length
        // does not fire again.
        if(cardType!=null && editable.length()== CardUtils.getCvvLength(cardType))
        {
            notifyCvvComplete();
        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
    {

    }


    public void setCvvListener(final CvvListener listener)
    {
        this.listener = listener;
    }

    /**
     * Notify listeners that the CVV number is complete
     */
    private void notifyCvvComplete()
    {
        // Used without a null check, so setCvvListener must be called before input.
        listener.onCvvComplete();
    }

    public interface CvvListener
    {
        /**
         * Fired when a complete CVV is entered
         */
        void onCvvComplete();
    }
}
