// Stand-in for Firebase Realtime Database's Transaction: the handler contract and its success result.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final Object data;

        private Result(Object data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData.holder[0]);
    }
}
