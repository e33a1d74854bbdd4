/*
 * Shows marker images from a list of drawable resource ids and highlights the one tapped.
 * selectedPosition is the only selection state, with -1 meaning none. A click stores that row's
 * position and redraws every row, so the grey highlight moves to the new row and the old one turns
 * white again.
 */
package in.seldafen.gpstrackingwale.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.R;

import java.util.ArrayList;

public class MarkerImageVehicleInfoAdp extends RecyclerView.Adapter  {
    Context context;
    /**
     * A raw list, so each element must be an Integer drawable id or the cast in onBindViewHolder
     * fails.
     */
    ArrayList MarkerImage;

    /**
     * -1 matches no adapter position, so no row starts highlighted.
     */
    int selectedPosition = -1;

    public MarkerImageVehicleInfoAdp(Context context, ArrayList MarkerImage){
        this.context = context;
        this.MarkerImage = MarkerImage;

    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_vehicle_info_markers, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Both branches set a colour, so a reused holder never keeps an old highlight.
        if (selectedPosition == position)
        {
            holder.itemView.setBackgroundColor(Color.parseColor("#bebebe"));
        }
        else
        {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        ((ImageView) holder.itemView.findViewById(R.id.image)).setImageResource((Integer) MarkerImage.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Greys the tapped row at once. notifyDataSetChanged then rebinds all rows against
                // the new selectedPosition.
                holder.itemView.setBackgroundColor(Color.parseColor("#bebebe")); //highlight color
                selectedPosition = position;
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return MarkerImage.size();
    }
        /**
         * Holds the row's ImageView with id image.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);

        }
    }

}
