/*
 * Binds a manga list row: name and author text, a thumbnail loaded with Picasso behind a
 * placeholder, and a click that opens the manga's detail screen. The thumbnail URL is built from
 * the item's msid and mid, and is requested only when MainActivity's default language is "en" or
 * its development flag is set; otherwise the placeholder stays.
 */
package com.veltera.mangatoonreader.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.fragment.MangaDetailFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MangaViewHolder extends BaseViewHolder<Manga> {
    /**
     * Passed to Picasso and cast to MainActivity on click, so it must be that activity.
     */
    private Context context;

    private ImageView mangaThumb;
    private TextView mangaName;
    private TextView mangaAuthor;
    private RelativeLayout defaultImgLayout;

    public MangaViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        mangaThumb = (ImageView)itemView.findViewById(R.id.manga_thumb);
        mangaName = (TextView)itemView.findViewById(R.id.manga_name);
        mangaAuthor = (TextView)itemView.findViewById(R.id.manga_author);
        defaultImgLayout = (RelativeLayout)itemView.findViewById(R.id.default_img);
    }

    @Override
    public void bindViewHolder(View view, final Manga manga){
        try {
            // Holders are recycled, so each bind resets to the placeholder; without this, a
            // previous row's image would show until the new one loaded, or for good when the load
            // fails or is skipped.
            defaultImgLayout.setVisibility(View.VISIBLE);
            mangaThumb.setVisibility(View.GONE);

            if(MainActivity.languageDefault.equals("en") || MainActivity.isDevelopment) { //todo load img thumb with other language
                Picasso.with(context).load("http://img.cdn.example/t/" + manga.getMsid() + "/" + manga.getMid() + ".jpg").into(mangaThumb, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Only a successful load swaps the placeholder for the image; onError
                        // leaves the placeholder in place.
                        defaultImgLayout.setVisibility(View.GONE);
                        mangaThumb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }catch (Exception ex){ex.printStackTrace();}

        mangaName.setText(manga.getName());
        mangaAuthor.setText(manga.getAuthor());

        // Replaces the main container with a detail fragment for this mid and adds it to the back
        // stack, so Back returns to the list. commitAllowingStateLoss avoids the exception a plain
        // commit throws after the activity has saved its state.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MangaDetailFragment mangaDetailFragment = new MangaDetailFragment();
                mangaDetailFragment.setData(manga.getMid());
                ((MainActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mangaDetailFragment).addToBackStack(null).commitAllowingStateLoss();
            }
        });
    }
}
