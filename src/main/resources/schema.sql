create table if not exists bd_customer (
	pk_customer varchar(20) primary key,
	code varchar(40)
);
create table if not exists cmp_informer (
	pk_informer varchar(20) primary key,
	pk_acc_sub varchar(20),
	pk_oppunit varchar(20),
	oppunitname varchar(200),
	oppbankaccount varchar(40),
	direction varchar(20),
	memo varchar(200),
	moneyy number(28, 2),
	infodate varchar(19),
	dr number(1),
	vouchflag varchar(1)
);
