package com.prinetec.guide

/** 返回推进引导到下一步的函数引用 */
internal fun guideNextAction(controller: GuideController): () -> Unit = controller::next
