/*
 * Singleton cache of CacheImage entries looked up by path. A miss creates an entry, loads it and
 * appends it; once the list holds more than 30 entries, the earliest added one is recycled and
 * dropped. A hit reloads the image through obTainImage before returning it.
 */
package com.norvonix.yahei.manager;

import com.norvonix.yahei.model.CacheImage;

import java.util.ArrayList;

public final class ImageManager {

	private static ImageManager instance;
	
	private ArrayList<CacheImage> cacheImgs = new ArrayList<CacheImage>();
	
	public static ImageManager getInstance(){
		if(instance == null){
			instance = new ImageManager();
		}
		return instance;
	}
	
	public CacheImage getCacheImage(String path, boolean isWithSuffix, int scale){
		CacheImage cacheImage = null;
		// A null path skips the cache and returns null.
		if(path != null){
			for(CacheImage temp : cacheImgs){
				if(temp != null && path.equals(temp.path)){
					cacheImage = temp;
					break;
				}
			}
			if(cacheImage == null){
				CacheImage ci = new CacheImage();
				ci.path = path;
				ci.isWithSuffix = isWithSuffix;
				ci.scale = scale;
				addCacheImgs(ci);
				cacheImage = ci;
			}else{
				obtainImage(cacheImage);
			}
		}
		return cacheImage;
	}
	
	private void obtainImage(CacheImage ci){
		if(ci != null){
			ci.obTainImage();
		}
	}
	
	private void addCacheImgs(CacheImage ci){
		obtainImage(ci);
		cacheImgs.add(ci);
		// Example: adding a 31st entry recycles and removes the entry at index 0, bringing the
		// list back to 30.
		if(cacheImgs.size() > 30){
			CacheImage temp = cacheImgs.get(0);
			temp.recyleImage();
			cacheImgs.remove(temp);
		}
	}
	
	/**
	 * Empties the list without calling recyleImage on the entries.
	 */
	public void clearCacheImgs(){
		if(cacheImgs != null){
			cacheImgs.clear();
		}
	}

}
