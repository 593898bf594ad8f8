/*
 * Binds EffectItems to effect_item rows and routes taps to three optional listeners. A tap on the
 * row goes to the stop listener while the item is selected and to the play listener otherwise. The
 * row's button always goes to the select listener, and its label depends on launchedForResult. The
 * adapter only reads the selected flag, so whoever handles the callbacks must update it and
 * refresh the list for a row to change.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.templa.voicechanger.R;

import java.util.ArrayList;

public class EffectsAdapter extends BaseAdapter {
    protected final Context context;
    /**
     * Public and replaceable. Every element must be an EffectItem because of the casts in
     * getItemId and getView.
     */
    public ArrayList effectItems;

    /**
     * Any of these may stay null, and a tap with no listener set does nothing.
     */
    protected EffectListener playListener, selectListener, stopListener;
    /**
     * Read on every getView, so a change shows once the list is redrawn.
     */
    protected boolean launchedForResult = false;

    public EffectsAdapter(Context context, ArrayList effectItems){
        this.context = context;
        this.effectItems = effectItems;
    }

    public void setOnPlayListener(EffectListener listener){
        playListener = listener;
    }

    public void setOnSelectListener(EffectListener listener){
        selectListener = listener;
    }

    public void setOnStopListener(EffectListener listener){
        stopListener = listener;
    }

    public void setLaunchedForResult(boolean launchedForResult){
        this.launchedForResult = launchedForResult;
    }

    @Override
    public int getCount(){
        return effectItems.size();
    }

    @Override
    public Object getItem(int position){
        return effectItems.get(position);
    }

    @Override
    public long getItemId(int position){
        // Uses the effect's own id, so IDs follow items rather than positions.
        return ((EffectItem)effectItems.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.effect_item, parent, false);
        // final so the click listeners created below capture this row's item.
        final EffectItem item = (EffectItem)effectItems.get(position);

        ((ImageView)view.findViewById(R.id.effectIcon)).setImageResource(item.getIconResId());
        ((TextView)view.findViewById(R.id.effectName)).setText(item.getNameResId());
        // A playing effect is shown activated
        view.setActivated(item.isSelected());

        // A tap plays the effect, or stops it while it plays
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is chosen at tap time from the item's current flag, not from the
                // state the row had when it was bound.
                EffectListener listener = item.isSelected() ? stopListener : playListener;
                if (listener != null) listener.onEffect(item, v);
            }
        });

        Button selectButton = view.findViewById(R.id.selectButton);
        // Launched for a result the button sends the voice back, else it opens the effect's menu
        selectButton.setText(launchedForResult ? R.string.send : R.string.options);
        // Both listeners are replaced on every bind, so a recycled row never calls back with an
        // earlier item.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) selectListener.onEffect(item, v);
            }
        });

        return view;
    }
}
