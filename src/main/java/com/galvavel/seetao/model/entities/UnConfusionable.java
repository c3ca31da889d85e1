package com.galvavel.seetao.model.entities;

/**
 * 一些单纯的 JavaBean 不需要混淆的，比如需要 JSON 化的。
 */
public interface UnConfusionable {
}
