package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.QueryRequest;
import cn.zensaro.biz.upload.file.UploadFile;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 242: asks leave to upload {@code file}; the upload would follow the reply, which can't come here. */
public final class UploadFileTask extends CommandTask {

    private final UploadFile file;

    /**
     * Unlike the other tasks, uid comes first here and requestId last.
     */
    public UploadFileTask(long uid, UploadFile file, long requestId) {
        super(242, uid, requestId);
        this.file = file;
    }

    @Override
    protected MessageLite buildBody() {
        // The request body is an empty QueryRequest; no field of the file is set in it.
        return QueryRequest.newBuilder().build();
    }
}
