/*
 * Fills one signal history row from a BOSignal. The constructor binds the item view once and hides
 * the pips field. bind then sets the asset, prices, status image and colour, pips, sender, time
 * and details each time the row is reused. It resets the pips field first, so a recycled row shows
 * pips only for ITM or OTM results.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetia.nets.databinding.BosignalHistoryItemBinding;

class SignalViewHolder extends RecyclerView.ViewHolder {
    public BosignalHistoryItemBinding binding;

    public SignalViewHolder(@NonNull View itemView) {
        super(itemView);
        // DataBindingUtil.bind returns the binding for a view inflated from a binding layout, and
        // the field keeps it for every later bind call.
        binding = DataBindingUtil.bind(itemView);
        binding.pipsText.setVisibility(View.GONE);
    }

    public void bind(Context c, int position, BOSignal signal) {
        ITMOTMBE itmotmbe = signal.isITM(c);
        String pips = "";
        binding.assetText.setText(signal.getAssetReadable(c));
        // The close price is shown only when it is positive; zero or less is treated as no close
        // price and left out.
        if (signal.getClosePrice(c) > 0) {
            binding.priceText.setText("Open: " + signal.getOpen() + ", Close: " + signal.getClosepriceString(c) + ", " + signal.getType());
        } else {
            binding.priceText.setText("Open: " + signal.getOpen() + ", " + signal.getType());
        }
        // Reset before the switch because rows are recycled; only the ITM and OTM cases turn it
        // back on.
        binding.pipsText.setVisibility(View.GONE);

        pips = signal.getPips(c);
        switch (itmotmbe) {

            case ITM:
                binding.statusImage.setImageResource(R.drawable.itm);
                binding.statusText.setText("ITM");
                binding.statusText.setTextColor(c.getResources().getColor(R.color.bo_green));
                binding.pipsText.setTextColor(c.getResources().getColor(R.color.bo_green));

                binding.pipsText.setText(pips);
                binding.pipsText.setVisibility(View.VISIBLE);


                break;


            case OTM:
                binding.statusImage.setImageResource(R.drawable.otm);
                binding.statusText.setText("OTM");
                binding.statusText.setTextColor(c.getResources().getColor(R.color.bo_red));
                binding.pipsText.setTextColor(c.getResources().getColor(R.color.bo_red));

                binding.pipsText.setText(pips);
                binding.pipsText.setVisibility(View.VISIBLE);
                break;

            case NOCLOSE:

                binding.statusText.setText("No close");
                binding.statusImage.setImageResource(R.drawable.warning);
                binding.statusText.setTextColor(c.getResources().getColor(R.color.bo_yellow));

                break;
            case BE:
                // Clears the image so a recycled row does not keep an icon from an earlier result.
                binding.statusImage.setImageBitmap(null);
                binding.statusText.setText("BE");
                binding.statusText.setTextColor(c.getResources().getColor(R.color.bo_green));
                break;
        }
        // A null pips value hides the pips field, so no text from an earlier row shows.
        if (pips == null) {
            binding.pipsText.setVisibility(View.GONE);

        }

        binding.senderText.setText(signal.f);
        // openTime holds seconds, and multiplying by 1000l gives the milliseconds the formatter
        // expects; for example "60" becomes 60000.
        binding.timeText.setText(SignalSettings.getDateTimeFormat().format(Long.parseLong(signal.openTime) * 1000l));
        // Non-BO signals show their stop-loss and take-profit levels, and BO signals show their
        // timeframe.
        if (!signal.isBo()) {
            binding.detailsText.setText("Stop loss @" + signal.getStopLoss() + " Take profit @" + signal.getTakeProfit());

        } else {
            binding.detailsText.setText(signal.getTimeframeString());

        }

    }


}
