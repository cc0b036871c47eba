/*
 * Backs a draggable photo grid with a list of DragItem entries, at most MAX_PICTURE photos plus a
 * trailing "add" placeholder. The placeholder is the item with candrag false and sits at the end:
 * jianceItemCount re-appends it while fewer than 12 items exist, and addItem and removeItem strip
 * it first through clearPlus. A drag grid calls reorderItems and setHideItem through
 * DragGridBaseAdapter to move an entry and blank its cell while dragging. Additions and deletions
 * are reported to an optional onDragItemChangeListener.
 */
package com.evreria.miaopin.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ProductImageInfo;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

	static private final IJYBLog logger = JYBLogFactory.getLogger("DragAdapter");
	
	public interface onDragItemChangeListener {
		public void onDragItemAdd(DragItem ditem);
		public void onDragItemDelete();
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;
    
    public static class DragItem {
		public Bitmap thumbBitmap;
		public Bitmap imgBitmap;
		
		public String imgUrl;
		public String bigPicPath;
		public String localPath;//大图在本地的路径
		
		public  boolean  updateFromFile = true;
		
		//商品属性
		public int weightSort;//权重字段
		
		/**
		 * False marks the add placeholder; clearPlus and getBitmapCount test only the last item
		 * for it.
		 */
		public boolean candrag = true;//添加+号为反面
		
		/**
		 * A value of 1 makes getView show showText instead of an image.
		 */
		public int isText;
		public String showText;
	}
	
    private List<DragItem> list; 
    private LayoutInflater mInflater; 
    
    /**
     * Position whose cell getView makes invisible; -1 hides none.
     */
    private int mHidePosition = -1; 
    
    private int mImgWH = 0;
    
    private Context cxt;
    private String mPicParam;//给网络请求的图片参数
    /**
     * JIANXI is the dp gap getImgWH subtracts between cells; at zero each cell is a quarter of the
     * screen width.
     */
    private int JIANXI = 0;
    private final int MAX_PICTURE = 12;
    /**
     * AppUtil.getAvailableInternalMemorySize() divided by 1024 twice, handed to
     * ImageUtils.decodeBitmapReport for every local image decode.
     */
    private long mVisibleMemSize = -1;
    
    private onDragItemChangeListener mChangeListener;
    

    public DragAdapter(Context context, List<DragItem> list){ 
        
    	// The same background drawable covers empty URI, loading and failure; images are cached in
    	// memory and on disc.
    	options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.new_mall_tm_background)
		.showStubImage(R.drawable.new_mall_tm_background)
		.showImageOnFail(R.drawable.new_mall_tm_background)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
        
    	// A null list is replaced so later adds work; a non-null list is kept as given, so the
    	// caller's list sees every change.
    	if(list == null){
            this.list = new ArrayList<DragItem>();
        }else {
            this.list = list;
        }
        this.cxt = context;
        mInflater = LayoutInflater.from(context); 
        
        mImgWH = getImgWH(context);
        mVisibleMemSize = AppUtil.getAvailableInternalMemorySize()/1024/1024;
    } 
    
    public void setOnDragItemChangeListener(onDragItemChangeListener listener){
    	this.mChangeListener = listener;
    }
    
    public void setThumbPicParam(String picparam){
    	this.mPicParam = picparam;
    }
    
    /**
     * clearPlus runs first so two placeholders never coexist. Example: with 11 photos the
     * placeholder makes 12 cells; with 12 photos none is added.
     */
    public void jianceItemCount(Context cxt){
    	clearPlus();
    	Bitmap addBmp = BitmapFactory.decodeResource(cxt.getResources(),R.drawable.add_image);
    	if(list!=null && (list.size()<MAX_PICTURE)){
    		DragItem  newDitem = new  DragItem();
    		newDitem.imgBitmap = addBmp;
    		newDitem.candrag = false;
    		list.add(newDitem);
    	}
    }
    
    /**
     * The placeholder is removed before appending and not restored here; jianceItemCount puts it
     * back.
     */
    public void addItem(DragItem diItem){
    	if(list!=null){
    		clearPlus();
    		list.add(diItem);
    		if(mChangeListener!=null){
    			mChangeListener.onDragItemAdd(diItem);
    		}
    
    	}
    }
    //去掉添加商品的+号
    private void  clearPlus(){
    	// Only the last item is checked, matching the rule that the placeholder is always last.
    	if(list!=null && list.size()>0){
    		DragItem tmpItem = list.get(list.size()-1);
    		if(tmpItem.candrag == false){
    			list.remove(list.size()-1);
    		}
    	}
    }
    
    public List<DragItem> getItems(){
    	return list;
    }
    //图片上传完毕 更新URL
    public  void   updataIndexUrl(String  url,int   index){
    	// index is a list position and list.get throws when it is out of range; an empty or null
    	// url keeps the old imgUrl.
    	DragItem di = list.get(index);
    	if(!TextUtils.isEmpty(url)){
    		di.imgUrl = url;
    	}
    }
    

    /**
     * Appends without touching the placeholder, so if one is present the new items land after it.
     */
    public void addItems(List<DragItem> lists){
    	if(list!=null){
    		list.addAll(lists);
    	}
    }
    
    public int getCount() { 
        return list != null? list.size() :0; 
    } 
    
    public  int getBitmapCount(){
    	int nCount = 0;
    	if(list!=null  && list.size()>0){
    		// Example: 3 photos plus placeholder gives 3; 12 photos with no placeholder gives 12.
    		nCount =    list.get(list.size()-1).candrag?(list.size()):(list.size()-1);
    	}
    	return nCount;
    }

    public Object getItem(int position) { 
    	if(position >= 0 && position < getCount()){
    		return list.get(position); 
    	}
        return null;
    } 

    public long getItemId(int position) { 

        return position; 

    } 

    public View getView(final int position, View convertView, ViewGroup parent) { 
                
        // A new cell is inflated on every call and convertView is ignored, so no state from a
        // recycled cell carries over.
        View view = mInflater.inflate(R.layout.grid_item, null); 
		
		DragItem item = (DragItem) getItem(position); 
        ImageView mImageView = (ImageView) view.findViewById(R.id.item_image); 
        
        TextView mTextView = (TextView) view.findViewById(R.id.item_text);
         
        if(item.isText == 1){
        	
        	mImageView.setVisibility(View.GONE);
        	mTextView.setVisibility(View.VISIBLE);
        	mTextView.setText(item.showText);
        }else{
        	
        	mImageView.setVisibility(View.VISIBLE);
	        mTextView.setVisibility(View.GONE);
	                
	        // The item's local file is decoded again each time its cell is built.
	        ProductImageInfo  productImageInfo = ImageUtils.decodeBitmapReport(cxt, item.localPath,mVisibleMemSize,"0");
    		 Bitmap selectBitmap  = productImageInfo.getBitmap();
    		 // The add item has no local path, only its in-memory bitmap.
    		 mImageView.setImageBitmap(item.localPath == null ? item.imgBitmap : selectBitmap);
        }
                
        // The dragged cell keeps its place in the layout but is invisible, leaving a gap where the
        // item will drop.
        if(position == mHidePosition){ 
                        
            view.setVisibility(View.INVISIBLE); 
        } 
        return view; 
    } 
    
    private   int   getImgWH(Context cxt)
    {
        int  imgWH = AppUtil.getScreenWidth();
        //应该 是除以4.  因为一行是4个item来填充
        int  jianxi = AppUtil.DensityUtil.dip2px(cxt,JIANXI);
        
        // Example: a 1080 px screen with zero gap gives (1080 - 0) / 4 = 270 px.
        imgWH = (imgWH - (jianxi*3) )/4;
        return imgWH;
    }
	
    //拖动变换 
    public void reorderItems(int oldPosition, int newPosition) { 
    	// A negative oldPosition is ignored. Example: old 1, new 3 swaps (1,2) then (2,3),
    	// shifting items 2 and 3 up one place, then set puts the dragged item at 3.
    	if(oldPosition >= 0){
	        DragItem temp = list.get(oldPosition);//temp是拖动到要变换的位置的数据 
	        if(oldPosition < newPosition) {  //前移后移的处理
	        	for (int i = oldPosition; i < newPosition; i++) {
	        		Collections.swap(list, i, i + 1);
	        	}
	        } else if(oldPosition > newPosition) { 
	        	for (int i = oldPosition; i > newPosition; i--) {
	        		Collections.swap(list, i, i - 1);
	        	}
	        }
	        list.set(newPosition, temp);
    	}
        
    }

    //设置隐藏ITEM
    public void setHideItem(int hidePosition) { 
        // notifyDataSetChanged rebuilds the cells so getView applies the new hidden position.
        this.mHidePosition = hidePosition; 
        
        notifyDataSetChanged(); 
    }
    
	@Override
	public void removeItem(int removePosition) {
		if(list!=null && list.size()>0){
			// With the placeholder gone first, removePosition is checked against the photo count;
			// an out-of-range position is ignored and no event fires.
			clearPlus();
			if((list.size()-1)>=removePosition){
				DragItem dragItem = list.get(removePosition);
				// The item's local file is deleted before its entry leaves the list.
				AppUtil.deleteFile(dragItem.localPath);
				list.remove(removePosition);
				//这里抛出删除的事件
				if(mChangeListener!=null){
					mChangeListener.onDragItemDelete();
				}
			}
		}
	}
	
}
