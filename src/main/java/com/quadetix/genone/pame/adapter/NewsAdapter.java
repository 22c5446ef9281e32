package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds each News to an item_news row: header image (loaded from its URL), headline and date.
 */
public class NewsAdapter extends ArrayAdapter<News> {

    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        ImageView image_header;
        TextView text_headline;
        TextView text_created_at;
    }

    public NewsAdapter(ArrayList<News> data, Context context) {
        super(context, R.layout.item_news, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        News dataModel = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);
            viewHolder.image_header = convertView.findViewById(R.id.image_header);
            viewHolder.text_headline = convertView.findViewById(R.id.text_headline);
            viewHolder.text_created_at = convertView.findViewById(R.id.text_created_at);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text_headline.setText(dataModel.getNews_headline());
        viewHolder.text_created_at.setText(dataModel.getCreated_at());
        // Picasso refuses an empty path, so a news item without a header image keeps the
        // placeholder.
        String link = dataModel.getNews_image_header();
        if (link != null && !link.equals("")) {
            Picasso.get().load(link).placeholder(R.drawable.image_placeholder).into(viewHolder.image_header);
        } else {
            Picasso.get().cancelRequest(viewHolder.image_header);
            viewHolder.image_header.setImageResource(R.drawable.image_placeholder);
        }
        return convertView;
    }
}
