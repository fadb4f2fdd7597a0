package com.dalladex.heromooch;

/**
 * detector of a two-finger shove; EditActivity holds the field but no gesture uses it yet
 */
public class ShoveGestureDetector
{
}
