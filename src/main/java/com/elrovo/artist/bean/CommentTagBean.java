package com.elrovo.artist.bean;

/**
 * 点评内容标签
 */
public class CommentTagBean extends BaseBean {
}
