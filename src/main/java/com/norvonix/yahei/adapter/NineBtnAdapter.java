/*
 * Binds a list of NineButtonModel entries into RecyclerView cells, each with a background image, a
 * foreground image, a label and a dot marker. Image and color fields of the model hold resource
 * names, which are looked up in the app package at bind time. An empty, null or unknown name falls
 * back to no image or to the default nineBtn color and size. Clicks go to an optional
 * NineButtonOnClickListener with the bound position, and refreshDot changes one model's dot flag
 * and rebinds only that cell. The models list is held by reference, so the caller and the adapter
 * share it.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.NineButtonModel;

import java.util.List;

public class NineBtnAdapter extends RecyclerView.Adapter<NineBtnAdapter.NineBtnViewHolder> {

    Context context;
    List<NineButtonModel> models;

    class NineBtnViewHolder extends RecyclerView.ViewHolder {
        ImageView dot;
        ImageView image;
        ImageView background;
        TextView text;
        public NineBtnViewHolder(View itemView) {
            super(itemView);
            dot = (ImageView) itemView.findViewById(R.id.nineBtn_dot);
            image = (ImageView) itemView.findViewById(R.id.nineBtn_image);
            background = (ImageView) itemView.findViewById(R.id.nineBtn_image_bg);
            text = (TextView) itemView.findViewById(R.id.nineBtn_text);
        }
    }

    /**
     * Receives the clicked cell's bind-time position and its whole item view.
     */
    public interface NineButtonOnClickListener {
        void onClick(int position, View view);
    }

    public NineBtnAdapter(Context context, List<NineButtonModel> models) {
        this.context = context;
        this.models = models;
    }

    NineButtonOnClickListener onClickListener = null;

    /**
     * The listener is attached only in onBindViewHolder, so notifyDataSetChanged rebinds the cells
     * already on screen and gives them the new listener.
     */
    public void setOnItemClickListener(NineButtonOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        notifyDataSetChanged();
    }

    @Override
    public NineBtnViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the parent but attachToRoot false applies the layout's RecyclerView
        // params while leaving the RecyclerView to add the view itself.
        return new NineBtnViewHolder(layoutInflater.inflate(R.layout.item_nine_btn, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final NineBtnViewHolder viewHolder, final int position) {
        final NineButtonModel model = models.get(position);
        Resources resource = context.getResources();
        if (model.getBackground() == null || model.getBackground().length() == 0) {
            viewHolder.background.setBackground(null);
        } else {
            // getIdentifier returns 0 when no drawable of that name exists in the app package; for
            // example, a misspelled name yields 0 and the background is cleared.
            int resource_id = resource.getIdentifier(model.getBackground(), "drawable", context.getPackageName());
            if (resource_id != 0) {
                viewHolder.background.setBackground(resource.getDrawable(resource_id));
            } else {
                viewHolder.background.setBackground(null);
            }
        }

        if (model.getImage() == null || model.getImage().length() == 0) {
            viewHolder.image.setBackground(null);
        } else {
            // The foreground drawable is also applied as the view's background, via
            // setBackgroundResource, not as its image source.
            int resource_id = resource.getIdentifier(model.getImage(), "drawable", context.getPackageName());
            if (resource_id != 0) {
                viewHolder.image.setBackgroundResource(resource_id);
            } else {
                viewHolder.image.setBackground(null);
            }
        }

        if (model.getText() == null || model.getText().length() == 0) {
            viewHolder.text.setText("");
        } else {
            viewHolder.text.setText(model.getText());
        }

        // An empty or unknown color name falls back to R.color.nineBtn_text, so a recycled cell
        // never keeps another model's color.
        if (model.getTextColor() == null || model.getTextColor().length() == 0) {
            viewHolder.text.setTextColor(resource.getColor(R.color.nineBtn_text));
        } else {
            int resource_id = resource.getIdentifier(model.getTextColor(), "color", context.getPackageName());
            if (resource_id != 0) {
                viewHolder.text.setTextColor(resource.getColor(resource_id));
            } else {
                viewHolder.text.setTextColor(resource.getColor(R.color.nineBtn_text));
            }
        }

        // A positive size is taken as sp, so 14 gives 14sp. Zero or a negative size uses the
        // dimen, already converted to pixels, applied with COMPLEX_UNIT_PX so it is not scaled
        // again.
        if (model.getTextSize() > 0) {
            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, model.getTextSize());
        } else {
            viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimensionPixelSize(R.dimen.nineBtn_textSize));
        }

        // The listener reports the position captured at bind time. When no listener is set,
        // nothing is attached and a recycled cell keeps any listener from an earlier bind.
        if (onClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClick(position, viewHolder.itemView);
                }
            });
        }

        if (model.isShowDot()) {
            viewHolder.dot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dot.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the caller's model in place and rebinds only that cell; position must be a valid
     * index into models or get throws.
     */
    public void refreshDot(int position, boolean isShow) {
        models.get(position).setShowDot(isShow);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
