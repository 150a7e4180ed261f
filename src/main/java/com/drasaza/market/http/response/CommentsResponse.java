/*
 * Comment-list response tagged with a type; after a successful load with code 0 it sets each
 * comment's zan flag from a local TypeDao lookup of type 2 by comment id. The base entity must be
 * a CommentListEntity.
 */
package com.drasaza.market.http.response;

import android.content.Context;

import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.CommentListEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;

import java.util.List;

public class CommentsResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;

	private int mType;

	public CommentsResponse(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	@Override
	public void bindContext(Context context) {
		if (getTaskError() == AsyncTask.TaskError.NONE) {
			CommentListEntity commentListEntity = (CommentListEntity) getBaseEntity();

			if (commentListEntity.getCode() == 0) {
				List<CommentEntity> commentEntities = commentListEntity.getComments();

				// Interruption is checked before each lookup and breaks the loop at once, so later
				// comments keep the zan flag the entity already had; Thread.interrupted also
				// clears the thread's interrupt status.
				for (CommentEntity commentEntity : commentEntities) {
					if (!Thread.interrupted()) {
						commentEntity.setHasZan(TypeDao.hasTypedItem(context, commentEntity.getCommentId(), 2));
					} else {
						break;
					}
				}
			}
		}
	}
}
