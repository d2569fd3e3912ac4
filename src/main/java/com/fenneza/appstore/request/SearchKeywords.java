/*
 * Fetches search pre-keywords as raw bytes and parses them here. After skipping 12 bytes,
 * top-level records are read as a 4-byte tag and a 4-byte length. Inside tag 3501, each tag 3502
 * record is read as one keyword string.
 */
package com.fenneza.appstore.request;

import com.fenneza.appstore.request.params.BaseParams;
import com.mellario.common.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public final class SearchKeywords {

	public static List<String> fetchPreKeywords() {
		BaseParams params = new BaseParams() ;
		PreKeywordRequest request = new PreKeywordRequest() ;
		byte[] data = request.request(params, "/massistSearch/appStorePreKeywords") ;
		// Replies of 24 bytes or fewer give null; a longer reply with no keyword records gives an
		// empty list.
		if (data != null && data.length > 24) {
			List<String> list = new ArrayList<String>() ;
			int len = data.length ;
			int offset = 12 ;
			int tag = 0 ;
			int length = 0 ;
			while(offset < len) {
				if (len - offset < 8) {
					break ;
				}
				tag = ByteUtils.readInt(data, offset) ;
				offset += 4 ;
				length = ByteUtils.readInt(data, offset) ;
				offset += 4 ;
				// A negative length, or one that runs past the end, stops parsing and keeps the
				// keywords found so far.
				if (length < 0 || length > len - offset) {
					break ;
				}
				
				if (3501 == tag) {
					int subOffset = offset ;
					int subEnd = length + offset ;
					while(subOffset < subEnd) {
						if (subEnd - subOffset < 8) {
							break ;
						}
						tag = ByteUtils.readInt(data, subOffset) ;
						subOffset += 4 ;
						int subLength = ByteUtils.readInt(data, subOffset) ;
						subOffset += 4 ;
						if (subLength < 0 || subLength > subEnd - subOffset) {
							break ;
						}
						
						if (3502 == tag) {
							list.add(ByteUtils.readString(data, subOffset, subLength)) ;
						}
						
						subOffset += subLength ;
					}
				}
				
				offset += length ;
				// One more byte after each top-level value is skipped, so a length-20 record at
				// offset 12 moves the next tag read to offset 41.
				offset += 1 ;
			}
			
			return list ;
		} else {
			return null ;
		}
	}
}
