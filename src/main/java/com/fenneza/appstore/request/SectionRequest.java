/*
 * Loads one page of a section through a cached loader and keeps the raw reply bytes, from cache or
 * network. It then walks those bytes itself to fill the decoded ItemGroup's items. Inside list
 * field 1514, each tag-600 record is decoded as an AppItem or a DetailItem, chosen by a type byte.
 */
package com.fenneza.appstore.request;

import android.text.TextUtils;

import com.fenneza.appstore.protocol.message.AppItem;
import com.fenneza.appstore.protocol.message.DetailItem;
import com.fenneza.appstore.protocol.message.ItemGroup;
import com.fenneza.appstore.request.params.SectionParams;
import com.mellario.common.ByteUtils;
import com.mellario.common.ByteWriter;
import com.mellario.codec.CachedLoader;
import com.mellario.codec.TypedDecoder;

public final class SectionRequest extends CachedLoader {
	private SectionParams sectionParams;
	/**
	 * Set only by the readCache and requestBytes overrides; fetch reads it after the base fetch
	 * returns.
	 */
	private byte[] responseBytes ;
	private static final TypedDecoder<DetailItem> detailDecoder = new TypedDecoder<DetailItem>() ;
	private static final TypedDecoder<AppItem> appDecoder = new TypedDecoder<AppItem>() ;
	boolean refreshEnabled ;

	private SectionRequest() {}
	
	public static ItemGroup fetchSection(int sectionId, int page, int pageSize) {
		SectionRequest request = new SectionRequest() ;
		SectionParams params = new SectionParams().configure(sectionId, page, pageSize) ;
		return (ItemGroup)request.fetch(params, "/appstore/section") ;
	}

	@Override
	public Object fetch(Object sendMessage, String path) {
		// Stored before super.fetch because cacheKey, isFresh and readCache all read
		// sectionParams.
		sectionParams = (SectionParams)sendMessage ;
		ItemGroup group = (ItemGroup)super.fetch(sendMessage, path) ;
		if (group == null) {
			return null ;
		}
		
		// A decoded group with no raw bytes is still returned as null.
		if (responseBytes == null || responseBytes.length == 0) {
			return null ;
		}
		byte[] data = responseBytes ;

		int len = data.length ;
		int offset = 0 ;
		// 跳过其它字段，直到列表字段1514，之后只解析其内容
		while (offset < len) {
			if (len - offset < 8) {
				return group ;
			}
			int tag = ByteUtils.readInt(data, offset) ;
			offset += 4 ;
			int length = ByteUtils.readInt(data, offset) ;
			offset += 4 ;
			if (length < 0 || length > len - offset) {
				return group ;
			}

			// The end is narrowed to this field, so bytes after it are not scanned; if 1514 is
			// absent, offset ends at len and the second loop does not run.
			if (1514 == tag) {
				len = offset + length ;
				break ;
			} else {
				offset += length ;
			}
		}

		while (offset < len) {
			if (len - offset < 8) {
				break ;
			}
			int tag = ByteUtils.readInt(data, offset) ;
			offset += 4 ;
			int length = ByteUtils.readInt(data, offset) ;
			offset += 4 ;
			if (length < 0 || length > len - offset) {
				break ;
			}
			// The type is the ninth byte of the value. Other tags, values of 8 bytes or fewer and
			// other types are skipped. A tag-600 value whose byte at offset+8 is 2 becomes a
			// DetailItem.
			if (600 == tag && length > 8) {
				// 类型1为应用，类型2为分组
				int type = data[offset + 8] ;
				if (type == 1) {
					try {
						// A record that fails to decode is printed and skipped, so the rest of the
						// list still loads.
						AppItem item = appDecoder.decode(data, offset, offset + length, AppItem.class) ;
						if (item != null) {
							group.items.add(AppItem.toAppInfo(item)) ;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type == 2) {
					try {
						DetailItem item = detailDecoder.decode(data, offset, offset + length, DetailItem.class) ;
						if (item != null) {
							group.items.add(item) ;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			offset += length ;
		}

		return group ;
	}

	@Override
	protected Object createResult() {
		return new ItemGroup();
	}
	
	@Override
	protected boolean isFresh() {
		// With refreshEnabled, a cache older than ten minutes drops every page of the section, the
		// keys starting "ITEM"+sectionId+"_".
		if (refreshEnabled && !store.isFresh(cacheKey(), 10 * 60 * 1000l)) {
			// The age limit 10 * 60 * 1000l is 600000 ms; the removal happens before the base
			// freshness check.
			int sectionId = sectionParams.sectionId ;
			store.removeWithPrefix("ITEM" + sectionId + "_") ;
		}
		return super.isFresh();
	}

	@Override
	protected String cacheKey() {
		// The numbers are joined with separators, so section 1 page 23 and section 12 page 3 keep
		// apart.
		return "ITEM" + sectionParams.sectionId + "_" + sectionParams.page + "_" + sectionParams.pageSize;
	}
	
	@Override
	protected byte[] readCache() {
		// Cache bytes are kept in responseBytes; null or empty is returned as is.
		responseBytes = super.readCache();
		if (responseBytes == null || responseBytes.length <= 0) {
			return responseBytes ;
		}
		
		String sectionName = sectionParams.sectionName ;
		if (!TextUtils.isEmpty(sectionName)) {
			int index = sectionName.lastIndexOf(":") ;
			if (index > 0) {
				sectionName = sectionName.substring(index + 1) ;
			}
		}

		try {
			Thread.sleep(500L) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseBytes;
	}
	
	@Override
	protected byte[] requestBytes(String requestPath, ByteWriter encoder) {
		// Network bytes are kept the same way, so fetch can scan them afterwards.
		responseBytes = super.requestBytes(requestPath, encoder);
		return responseBytes ;
	}
}
