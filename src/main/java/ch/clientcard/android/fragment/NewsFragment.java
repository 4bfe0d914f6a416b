/*
 * Lists the news of a data version with title, text and image, and posts the count of unseen items
 * as a NewsCountEvent for the tab badge. refresh replaces the contents of mNews, which the adapter
 * holds, and then notifies the adapter. It then counts unseen items and returns false when the
 * version has no news.
 */
package ch.clientcard.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.events.NewsCountEvent;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.utils.AsyncImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's news of the current version: image, title and text. The news tab badge gets the
 * number of unseen items.
 */
public class NewsFragment extends BaseFragment {

    /**
     * Read by mAdapter; only refresh changes it, by clearing and refilling it in place.
     */
    private final List<News> mNews = new ArrayList<>();
    private ArrayAdapter<News> mAdapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void mapViews(View view) {
        mAdapter = new ArrayAdapter<News>(getActivity(), R.layout.item_news, mNews) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused instead of inflating a new one.
                View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);
                News news = getItem(position);
                ((TextView) v.findViewById(R.id.newsTitle)).setText(news.getTitle());
                ((TextView) v.findViewById(R.id.newsText)).setText(news.getText());
                // The image is loaded only when the news has a non-null, non-empty image URL.
                if (news.getImageUrl() != null && !news.getImageUrl().isEmpty()) {
                    AsyncImageLoader.getInstance(getContext()).loadImage(news.getImageUrl(), (ImageView) v.findViewById(R.id.newsImage), null, null, 1f);
                }
                return v;
            }
        };
        ((ListView) view.findViewById(R.id.list)).setAdapter(mAdapter);
    }

    @Override
    public boolean refresh(long version) {
        setTitle(getString(R.string.news));
        mNews.clear();
        mNews.addAll(DaoServiceFactory.getInstance().getService(NewsDBService.class).readAll(version));
        mAdapter.notifyDataSetChanged();
        int unseen = 0;
        for (News news : mNews) {
            // Only an explicit false counts. For isSeen values false, true and null, the badge
            // gets 1.
            if (Boolean.FALSE.equals(news.getIsSeen())) {
                unseen++;
            }
        }
        EventBus.getDefault().post(new NewsCountEvent(unseen));
        return !mNews.isEmpty();
    }
}
