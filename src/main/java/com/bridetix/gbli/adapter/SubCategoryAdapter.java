/*
 * Shows subcategories from a list of CategoryModel as grid cells with a name and a Glide
 * thumbnail. A tap is routed in three ways. Item id "37" goes to SuggestionActivity, or to login
 * when the session is not logged in. Otherwise the route depends on this adapter's parent
 * categoryId: "373" opens SubMain1Activity and anything else opens ShowProductList, each with the
 * clicked id and name.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.CategoryModel;
import com.bridetix.gbli.view.ShowProductList;
import com.bridetix.gbli.view.SubMain1Activity;
import com.bridetix.gbli.view.SuggestionActivity;

import java.util.List;

public class SubCategoryAdapter extends BaseAdapter {

    private Activity context;
    private static LayoutInflater inflater = null;
    private List<CategoryModel> category;
    CategoryModel categoryModel;
    SessionManager sessionManager;
    /**
     * The parent category this grid belongs to; the constructor replaces the "" default, and a
     * null here would throw on the click path that compares it.
     */
    private String categoryId = "";


    public SubCategoryAdapter(Activity context, List<CategoryModel> category, String categoryId) {
        this.context = context;
        this.category = category;
        this.categoryId = categoryId;
        categoryModel = new CategoryModel();
        // The static inflater is overwritten by each new adapter and shared by all of them.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sessionManager = new SessionManager(context);
    }

    public int getCount() {
        return category.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // convertView is not reused; each call inflates a fresh cell.
        View view = inflater.inflate(R.layout.subcategory_gridlayout, null);
        /** UI **/
        holder.os_text = (TextView) view.findViewById(R.id.os_texts);
        holder.os_img = (ImageView) view.findViewById(R.id.os_images);
        /** Data **/
        holder.os_text.setText(category.get(position).getCategoryName());

        // A null thumbnail throws inside replace; the catch logs it and the image view keeps its
        // layout default. Otherwise "~" and ".." are removed everywhere in the path.
        try {
            Glide.with(context)
                    .load(category.get(position).getCategoryThumbnail().replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.dummy_products))
                    .into(holder.os_img);
        } catch (Exception e) {
            Log.d("Rowan_URL", e.toString());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field, which is why the parent check below has to name
                // SubCategoryAdapter.this.
                String categoryId = category.get(position).getCategoryId();
                String categoryName = category.get(position).getCategoryName();

                // Checked first, so item "37" goes to suggestions even when the parent is "373". A
                // null item id would throw here.
                if (categoryId.equals("37")) {
                    if (!sessionManager.isLoggedIn()) {
                        // When not logged in, the suggestion screen is not opened and the login
                        // flow runs instead.
                        AppConfig.goLogin(context);
                    } else {
                        Intent intent = new Intent(context, SuggestionActivity.class);
                        context.startActivity(intent);
                    }
                } else {

                    // Checks the parent category this adapter was created for, not the clicked item
                    if (SubCategoryAdapter.this.categoryId.equals("373")) {
                        Log.d("TAGRowan", "Category Id : " + category.get(position).getCategoryId());

                        // The clicked item's id and name are passed, not the parent's.
                        Intent intent = new Intent(context, SubMain1Activity.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryName", categoryName);
                        context.startActivity(intent);
                    } else {
                        Log.d("TAGRowan", "Category Id : " + category.get(position).getCategoryId());

                        // Non-"37" items under any parent other than "373" land here.
                        Intent intent = new Intent(context, ShowProductList.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryName", categoryName);
                        context.startActivity(intent);

                    }
                }
            }
        });
        return view;
    }

    public static class Holder {
        TextView os_text;
        ImageView os_img;
    }

}
