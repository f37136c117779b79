package com.taldavex.smarttrend.model;

/**
 * AsyncApi、AsyncTaskで、ハンドリングできるMODEL
 *
 */
public interface Model {
}
