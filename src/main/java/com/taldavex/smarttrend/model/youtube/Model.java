package com.taldavex.smarttrend.model.youtube;

/**
 * AsyncApi、AsyncTaskで、ハンドリングできるモデル
 *
 */
public interface Model {
}
