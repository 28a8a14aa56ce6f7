package com.ralsarex.fa.lcap;

/**
 * @className:FixedPwdChallenge
 * @classDescription:this class defines the context of the fixedPwdChallenge extend the challenge
 */
public class FixedPwdChallenge extends Challenge{
}
