/*
 * Shows up to nine recommended files as a pager of up to three pages, with three image-and-title
 * slots per page. The constructor splits the list once into three groups. instantiateItem inflates
 * a fresh page, fills slot i from item i of that page's group, and wires each image tap to the
 * caller's listener with the file id and slot index. getItemPosition returns POSITION_NONE, so any
 * notifyDataSetChanged rebuilds every page. The groups are built only in the constructor, so
 * different data needs a new adapter.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.net.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommandImageAdapter extends PagerAdapter {
    private Context context;
    private List<PrintFileInfo> items;
    /**
     * Each group holds the files for one page, at most three, in slot order.
     */
    private List<PrintFileInfo> firstGroup;
    private List<PrintFileInfo> secondGroup;
    private List<PrintFileInfo> thirdGroup;
    private ViewItemListener clickListener;



    public RecommandImageAdapter(Context context, List<PrintFileInfo> items) {
        this.context = context;
        this.items = items;
        // The groups start empty, so a null or short list leaves unfilled slots showing the
        // layout's own content.
        this.firstGroup=new ArrayList<>();
        this.secondGroup=new ArrayList<>();
        this.thirdGroup=new ArrayList<>();
        // spread the first nine items over three pages
        if (items!=null&&items.size()>0){
            // Indices 0 to 8 are read as far as the list reaches. The
            // mapping is 0,3,4 to page 0; 1,5,6 to page 1; 2,7,8 to page 2. Group order matches
            // the page's three slots.
            for (int i = 0; i < 9 && i < items.size(); i++) {
                // With five items, indices 0, 3 and 4 fill page 0's three slots, index 1 sits
                // alone on page 1, and index 2 sits alone on page 2.
                if (i==0){
                    firstGroup.add(items.get(i));
                }else if (i==1){
                    secondGroup.add(items.get(i));
                }else if (i==2){
                    thirdGroup.add(items.get(i));
                }else if (i==3||i==4){
                    firstGroup.add(items.get(i));

                }else if (i==5||i==6){
                    secondGroup.add(items.get(i));

                }else if (i==7||i==8){
                    thirdGroup.add(items.get(i));
                }
            }
        }



    }

    public void setClickListener(ViewItemListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        // One page per group that holds a file: one item gives 1 page, three or more give 3. An
        // empty list yields one page with nothing bound.
        if (this.items!=null&&this.items.size()>0){
            // Two items give two pages with one file each. Ten items still give three pages,
            // because items past index 8 are never grouped.
            return Math.min(this.items.size(), 3);
        }else{
            return 1;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as invalid, so after notifyDataSetChanged the
        // pager destroys and re-instantiates each page instead of keeping it.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent because the page is attached below through container.addView;
        // a new view is built on every call.
        View view=View.inflate(this.context,R.layout.item_recommand_holder,null);
        ImageView firstView=view.findViewById(R.id.image_first);
        TextView titleViewOne=view.findViewById(R.id.text_title_one);
        ImageView secondView=view.findViewById(R.id.image_second);
        TextView titleViewTwo=view.findViewById(R.id.text_title_two);
        ImageView thirdView=view.findViewById(R.id.image_third);
        TextView titleViewThree=view.findViewById(R.id.text_title_three);
        // The slots are listed in layout order so group index i maps to slot i; groups never
        // exceed three, so these indices stay in range.
        List<ImageView> imageLists=new ArrayList<>();
        imageLists.add(firstView);
        imageLists.add(secondView);
        imageLists.add(thirdView);
        List<TextView> titleList=new ArrayList<>();
        titleList.add(titleViewOne);
        titleList.add(titleViewTwo);
        titleList.add(titleViewThree);
        switch (position){
            case 0:
                for (int i = 0; i < firstGroup.size(); i++) {
                    // A title containing "http" is loaded as a full URL, an empty title shows the
                    // default placeholder, and any other title is appended to the base URL.
                    if (firstGroup.get(i).getTitle().contains("http")) {
                        AppContext.getImageLoader().displayImage(firstGroup.get(i).getTitle(), imageLists.get(i));
                    }else if (firstGroup.get(i).getTitle().length()==0){
                        imageLists.get(i).setImageResource(R.mipmap.place_holder_default);
                    } else {
                        AppContext.getImageLoader().displayImage( HttpUtil.getBaseUrl() + firstGroup.get(i).getTitle(), imageLists.get(i));
                    }
                    titleList.get(i).setText(firstGroup.get(i).getFileName());
                    // The index is copied into a final local so each listener keeps its own slot
                    // number. The callback reports that slot (0 to 2), not the file's position in
                    // the original list.
                    final int index=i;
                    imageLists.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("点击了", index + "");
                            if (clickListener != null) {
                                clickListener.onStringClick(v, firstGroup.get(index).getId(), index);
                            }
                        }
                    });
                }
                break;
            // Same binding as page 0, reading the second group.
            case 1:
                for (int i = 0; i < secondGroup.size(); i++) {
                    if (secondGroup.get(i).getTitle().contains("http")) {
                        AppContext.getImageLoader().displayImage(secondGroup.get(i).getTitle(), imageLists.get(i));
                    }else if (secondGroup.get(i).getTitle().length()==0){
                        imageLists.get(i).setImageResource(R.mipmap.place_holder_default);
                    } else {
                        AppContext.getImageLoader().displayImage( HttpUtil.getBaseUrl() + secondGroup.get(i).getTitle(), imageLists.get(i));
                    }
                    titleList.get(i).setText(secondGroup.get(i).getFileName());
                    final int index=i;
                    imageLists.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("点击了", index + "");
                            if (clickListener != null) {
                                clickListener.onStringClick(v, secondGroup.get(index).getId(), index);
                            }
                        }
                    });
                }
                break;
            // Same binding as page 0, reading the third group.
            case 2:
                for (int i = 0; i < thirdGroup.size(); i++) {
                    if (thirdGroup.get(i).getTitle().contains("http")) {
                        AppContext.getImageLoader().displayImage(thirdGroup.get(i).getTitle(), imageLists.get(i));
                    }else if (thirdGroup.get(i).getTitle().length()==0){
                        imageLists.get(i).setImageResource(R.mipmap.place_holder_default);
                    } else {
                        AppContext.getImageLoader().displayImage( HttpUtil.getBaseUrl() + thirdGroup.get(i).getTitle(), imageLists.get(i));
                    }
                    titleList.get(i).setText(thirdGroup.get(i).getFileName());
                    final int index=i;
                    imageLists.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("点击了", index + "");
                            if (clickListener != null) {
                                clickListener.onStringClick(v, thirdGroup.get(index).getId(), index);
                            }
                        }
                    });
                }
                break;
            // getCount never exceeds 3, so the pager never requests a higher position; this branch
            // only logs and returns an empty page.
            default:
                Log.i("位置",position%3+"");
                break;
        }
        // The page is added here and also returned, because isViewFromObject matches pages by
        // identity with this returned view.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }
}
