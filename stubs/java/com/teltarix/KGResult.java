// Stand-in for the Kakao game SDK (com.teltarix.KG*): result of every SDK call.
package com.teltarix;

public class KGResult<T> {
    public static final int SUCCESS = 200;
    public static final int INVALID_STATE = 4002;
    public static final int USER_CANCELED = 9001;

    private final int code;
    private final String message;
    private final T content;

    KGResult(int code, String message, T content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return message;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "KGResult{code=" + code + ", message=" + message + ", content=" + content + "}";
    }
}
