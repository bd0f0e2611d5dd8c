/*
 * Shows a bottom-anchored dialog with one comment at the top, its replies in a list below, and an
 * input box for answering either of them. Three string fields hold the current reply target. They
 * start at the top comment. Tapping a reply points them at that reply, and tapping the header
 * points them back. Commit passes the trimmed text and these ids to ICommentCommitClick.comment,
 * and the delete button on a reply calls delComment. Both then close the dialog. The constructor
 * shows the dialog itself, and the listener only needs to be set before the user taps commit or
 * delete.
 */
package com.rallavik.app.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallavik.app.common.entity.community.CommentBean;
import com.rallavik.app.common.utils.CommonUtils;
import com.rallavik.app.common.utils.GlideUtil;
import com.rallavik.app.community.R;
import com.rallavik.app.community.adapter.MoreCommentsAdapter;

public class MoreCommentsDialog extends Dialog {
    /**
     * Id of the top comment; the click handlers never change it after the constructor sets it.
     */
    private String topId = "";
    /**
     * Id of the comment being answered: the top comment at first, then whichever reply or header
     * was tapped last.
     */
    private String parentId = "";
    /**
     * User id of the reply target, taken from user_info.getId() for the top comment and from
     * getUser_id() for a reply.
     */
    private String toUserId = "";
    private ICommentCommitClick commentCommitClick;

    public void setOnCommentCommitClickListener(ICommentCommitClick commentCommitClickListener) {
        commentCommitClick = commentCommitClickListener;
    }

    /**
     * floor is shown in front of the date, so floor 3 with created_at "x" reads "3楼 x".
     */
    public MoreCommentsDialog(Context context, CommentBean commentBean, int floor) {
        super(context);
        setContentView(R.layout.dialog_more_comments);
        // 背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.tip_dialog_anim);
        //设置宽度和位置
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;//黑暗度
        lp.gravity = Gravity.BOTTOM;//底部
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The edited params only reach the window once they are written back here.
        getWindow().setAttributes(lp);
        setCancelable(true);//设置是否可取消

        RecyclerView rvMoreComments = findViewById(R.id.rvMoreComments);
        rvMoreComments.setLayoutManager(new LinearLayoutManager(context));
        // The header is inflated against the list so its layout params fit, but it is not
        // attached; the adapter adds it as a header view.
        View header = LayoutInflater.from(context).inflate(R.layout.header_dialog_more_comments, rvMoreComments, false);
        // The adapter receives the replies list itself, and the click handlers below index that
        // same list by position.
        MoreCommentsAdapter adapter = new MoreCommentsAdapter(commentBean.getComments());
        adapter.addHeaderView(header);
        rvMoreComments.setAdapter(adapter);

        ImageView ivAvatar = header.findViewById(R.id.ivAvatar);
        GlideUtil.loadCircleImage(context, commentBean.getUser_info().getAvatar(), ivAvatar);
        TextView tvTopNick = header.findViewById(R.id.tvTopNick);
        TextView tvDate = header.findViewById(R.id.tvDate);
        TextView tvTopContent = header.findViewById(R.id.tvTopContent);

        tvTopNick.setText(commentBean.getUser_info().getName());
        tvDate.setText(floor + "楼 " + commentBean.getCreated_at());
        tvTopContent.setText(commentBean.getContent());

        EditText etContent = findViewById(R.id.etContent);
        TextView tvCommit = findViewById(R.id.tvCommit);

        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The initial target is the top comment, matching what a header click restores.
        topId = commentBean.getId();
        parentId = commentBean.getId();
        toUserId = String.valueOf(commentBean.getUser_info().getId());
        etContent.setHint("给" + commentBean.getUser_info().getName() + "评论");

        // Tapping a reply retargets the next commit at that reply and its author, and updates the
        // hint to name them.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                parentId = commentBean.getComments().get(position).getId();
                toUserId = commentBean.getComments().get(position).getUser_id();
                etContent.setHint("回复" + commentBean.getComments().get(position).getUser_name());
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Only the delete view is handled; it removes the reply at this position through
                // the callback and closes the dialog.
                if (id == R.id.tvDel) {
                    commentCommitClick.delComment(commentBean.getComments().get(position).getId());
                    dismiss();
                }
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input shows a toast and keeps the dialog open; "  hi " is sent
                // as "hi".
                if (etContent.getText().toString().trim().length() > 0) {
                    commentCommitClick.comment(etContent.getText().toString().trim(), toUserId, parentId, topId);
                    dismiss();
                } else {
                    CommonUtils.toast(context, "请输入内容");
                }
            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentId = commentBean.getId();
                toUserId = String.valueOf(commentBean.getUser_info().getId());
                etContent.setHint("给" + commentBean.getUser_info().getName() + "评论");
            }
        });

        // Building the dialog also displays it.
        show();
    }

    //回调接口
    public interface ICommentCommitClick {
        /**
         * Arguments arrive in the order content, toUserId, parentId, topId.
         */
        void comment(String content, String toUserId, String parentId, String topId);
        void delComment(String commentId);
    }
}
