package com.tordedex.greencard.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import card.CardDetails;
import card.CardTracker;
import card.CardType;
import card.CardUtils;

/**
 * A view that implements {@link TextWatcher} to detect incoming card number input
 * It also can notify a {@link CardListener} of additional details about the input
 */
public class CardEntryField extends EditText implements TextWatcher
{
    /**
     * Holds the state of the current card type (Visa, MasterCard etc..)
     */
    private CardType cardType;

    private boolean valid = false;

    /**
     * Every notify method uses this without a null check, so setCardListener must be called before
     * the user can type.
     */
    CardListener cardListener;

    private Context context;

    public CardEntryField(final Context context)
    {
        super(context);
        this.context = context;
        setup();
    }

    public CardEntryField(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setup();
    }

    public CardEntryField(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        setup();
    }

    /**
     * Setup the view, setting input type etc..
     */
    private void setup()
    {
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field watches its own edits, and afterTextChanged reacts to every change of its
        // text.
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
    {
        //noop
    }

    @Override
    public void afterTextChanged(final Editable editable)
    {
        String cardNumber = editable.toString();
        int length = cardNumber.length();
        //Only start trying to assess the card type once at least 4 characters have been entered
        if (length >= 4)
        {

            //Get the card type from the card number
            CardType detectedCardType = CardUtils.detectCardType(cardNumber);
            //If the card type can't be detected, notify listener this field is invalid
            if (detectedCardType.equals(CardType.INVALID))
            {
                // The stored cardType is kept on an undetectable type, so if that same type is
                // detected again no type-change event is sent.
                setCardValid(false);
                notifyFieldError(this);
            }
            //Card type is valid, let's see if it needs to be formatted
            else
            {
                //If the card type has changed, notify listener
                if(cardType!=detectedCardType)
                {
                    // Sent before cardType is updated and only when the detected type differs, so
                    // typing within one type fires it once.
                    notifyCardType(detectedCardType);
                }
                cardType = detectedCardType;

                //If the card type needs to be formatted, remove the listener (to prevent firing twice in response to this change)
                //Format, set text, set selection to end, and re-add the listener
                String formatted = CardUtils.formatNumber(cardNumber, cardType);
                if(!cardNumber.equalsIgnoreCase(formatted))
                {
                    removeTextChangedListener(this);
                    setText(formatted);
                    setSelection(formatted.length());//Move cursor to the end
                    addTextChangedListener(this);

                }

                //If the length is long enough, verify it's a valid number, if the number is valid notify listener, if invalid then notify listener of an error
                int minCardLength = CardUtils.getNumberLength(cardType);
                // The length test uses the formatted text, so any characters formatNumber inserts
                // count toward the minimum from getNumberLength.
                if (formatted.length() >= minCardLength)
                {

                    if(CardUtils.isValidNumber(formatted))
                    {
                        setCardValid(true);
                        // Fires on every edit that leaves a valid number at or past the minimum
                        // length, not only the first such edit.
                        notifyCardComplete();

                    }
                    else
                    {
                        setCardValid(false);
                        notifyFieldError(this);
                    }

                }

            }

        //Not enough info, clear card type
        }
        else if(cardType!=null)
        {
            // The null check makes shrinking below four characters report INVALID once, not on
            // every further deletion.
            cardType = null;
            notifyCardType(CardType.INVALID);
        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
    {
    }

    public void setCardListener(final CardListener cardListener)
    {
        this.cardListener = cardListener;
    }

    /**
     * Notify listeners whenever the card type has been detected
     */
    private void notifyCardType(final CardType cardType)
    {

        // Each type change is recorded in CardTracker, which CvvEntryField reads through
        // getLastCardType before every edit.
        CardTracker.trackCardType(cardType);
        cardListener.onCardTypeChanged(cardType);
    }


    /**
     * Notify listeners that this field is invalid
     */
    private void notifyFieldError(final EditText editText)
    {
        cardListener.onFieldInvalid(editText);
    }

    /**
     * Build a {@link CardDetails} object given the current state of this field
     */
    private CardDetails buildCardDetails(final CardType cardType)
    {
        // Uses the field's current text, which after reformatting is the formatted number rather
        // than the raw input.
        return new CardDetails(getText().toString(),cardType);
    }


    /**
     * Notify listeners that this field is complete/valid
     */
    private void notifyCardComplete()
    {
         CardTracker.trackCardType(cardType);
        //Build card details and notify listener
        cardListener.onCardComplete(buildCardDetails(cardType));
    }



    private void setCardValid(boolean valid)
    {
        this.valid = valid;
    }

    public interface CardListener
    {

        /**
         * Whenever the field detects a change in {@link CardType}, this method will be called.
         */
        void onCardTypeChanged(final CardType cardType);

        /**
         * When the field detects an invalid card number entered, this method will be called
         */
        void onFieldInvalid(final EditText editText);

        /**
         * Called once the field has decided the card number is fully entered and valid
         */
        void onCardComplete(final CardDetails cardDetails);

    }

}
